/*
 * Fills plain rows for followed book clubs with the book title, its description and the post
 * count.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.model.BookClub;

/**
 * Followed book clubs: the book's title, its description and the number of posts.
 */
public class BookClubAdapter extends BaseListAdapter<BookClub, Object> {

    public BookClubAdapter(Context context) {
        super(context);
    }

    /**
     * Alias of addItem.
     */
    public void appendItem(BookClub club, Object state) {
        addItem(club, state);
    }

    /**
     * Alias of getItem.
     */
    public AdapterItem<BookClub, Object> getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public void bindRow(RowHolder<BookClub, Object> row, BookClub data, Object state, int position) {
        row.title.setText(data.getBookTitle());
        RowHolder.show(row.subtitle, data.getBookDesc());
        // A count of 12 shows "12帖".
        RowHolder.show(row.right, data.getCommentCount() + "帖");
    }
}
