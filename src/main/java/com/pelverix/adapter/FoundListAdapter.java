/*
 * Adapts discover-page rows for a RecyclerView. Each Found and its state are wrapped in a
 * BookListItem and kept in items. Every holder that onCreateViewHolder makes is also kept in
 * holders, so release can release them all before clearing both lists.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.FoundItemHolder;
import com.pelverix.model.Found;

import java.util.ArrayList;
import java.util.List;

import listitem.BookListItem;

/**
 * Rows of the discover page (icon, name, description, new-tip dot), one FoundItemHolder each.
 */
public class FoundListAdapter extends RecyclerView.Adapter<FoundItemHolder> {

    private final Context context;
    private final List<BookListItem> items = new ArrayList<BookListItem>();
    /**
     * Grows by one each time a holder is created and is emptied only by release.
     */
    private final List<FoundItemHolder> holders = new ArrayList<FoundItemHolder>();

    public FoundListAdapter(Context context) {
        this.context = context;
    }

    /**
     * addItem and clearItems do not notify the RecyclerView, so callers must call a notify method
     * after changing rows.
     */
    public void addItem(Found found, Object state) {
        items.add(new BookListItem(found, state));
    }

    public void clearItems() {
        items.clear();
    }

    public BookListItem getItem(int position) {
        return items.get(position);
    }

    /** A copy of the rows (BookListItems holding Founds). */
    public List<BookListItem> getItems() {
        return new ArrayList<BookListItem>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FoundItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FoundItemHolder holder = new FoundItemHolder(LayoutInflater.from(context).inflate(R.layout.item_row_list, parent, false), context);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FoundItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /** Drops the rows and lets every holder release what it holds. */
    public void release() {
        for (FoundItemHolder h : holders) h.release();
        holders.clear();
        items.clear();
        notifyDataSetChanged();
    }
}
