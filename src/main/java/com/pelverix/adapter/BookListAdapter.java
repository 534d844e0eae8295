/*
 * Shows BookItems in a RecyclerView, replacing the base class's plain row with a HotBookItemHolder
 * inflated for each new row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.HotBookItemHolder;
import com.pelverix.model.bookdetail.BookItem;

/**
 * Book rows (title, author, description) for a RecyclerView, one HotBookItemHolder per row.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookItem, Void> {

    public BookListAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the same row as getAdapterItem, under the name used by list adapters.
     */
    public AdapterItem<BookItem, Void> getItem(int position) {
        return getAdapterItem(position);
    }

    @Override
    protected BaseViewHolder<BookItem, Void> createHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row its layout parameters, and
        // RecyclerView attaches it later.
        return new HotBookItemHolder(LayoutInflater.from(context).inflate(R.layout.item_book_hot_style_2_layout_2, parent, false), context);
    }
}
