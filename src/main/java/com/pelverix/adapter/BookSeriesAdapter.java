/*
 * Fills plain rows for book series with the title, introduction and book count.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.bookdetail.BookRelatedSeries;

/**
 * Book lists (series): title, introduction and number of books.
 */
public class BookSeriesAdapter extends BaseListAdapter<BookRelatedSeries, Object> {

    public BookSeriesAdapter(Context context) {
        super(context);
    }

    /**
     * Alias of addItem.
     */
    public void addData(BookRelatedSeries series, Object state) {
        addItem(series, state);
    }

    /**
     * Alias of clearItems.
     */
    public void clearData() {
        clearItems();
    }

    @Override
    public void bindRow(RowHolder<BookRelatedSeries, Object> row, BookRelatedSeries data, Object state, int position) {
        row.title.setText(data.getTitle());
        RowHolder.show(row.subtitle, data.getIntro());
        // A series of 8 books shows "8本".
        RowHolder.show(row.right, data.getBookNum() + "本");
    }
}
