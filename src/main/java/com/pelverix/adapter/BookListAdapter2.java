package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.HotBookItemHolder;
import com.pelverix.model.bookdetail.BookItem;

/**
 * Book list rows (title, author, description) for ListViews, one HotBookItemHolder per row.
 */
public class BookListAdapter2 extends BaseListAdapter<BookItem, Void> {

    public BookListAdapter2(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<BookItem, Void> createHolder(ViewGroup parent) {
        return new HotBookItemHolder(LayoutInflater.from(context).inflate(R.layout.item_book_hot_style_2_layout_2, parent, false), context);
    }

    /** The row at position as a list item, or null past the end. */
    public BookListItem getListItem(int position) {
        if (position < 0 || position >= getCount()) return null;
        return new BookListItem(getItem(position).getData());
    }
}
