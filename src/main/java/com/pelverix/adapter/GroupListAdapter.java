package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.BookGroup;

/**
 * Bookshelf groups in the "move to group" popup: the group's name.
 */
public class GroupListAdapter extends BaseListAdapter<BookGroup, Object> {

    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BookGroup, Object> row, BookGroup data, Object state, int position) {
        row.title.setText(data.getGroupName());
    }
}
