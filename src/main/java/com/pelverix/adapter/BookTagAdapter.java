package com.pelverix.adapter;

import android.content.Context;
import android.view.Gravity;

import com.pelverix.model.BookTag;

/**
 * Cells of the tag grid above a book list: the tag's name.
 */
public class BookTagAdapter extends BaseListAdapter<BookTag, Object> {

    public BookTagAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BookTag, Object> row, BookTag data, Object state, int position) {
        row.title.setGravity(Gravity.CENTER);
        row.title.setText(data.getTagName());
    }
}
