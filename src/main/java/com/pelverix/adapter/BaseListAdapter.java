package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView/GridView adapters: a list of AdapterItems (data + state), each shown by a
 * BaseViewHolder that is kept as its row view's tag and rebound on reuse. Subclasses either make
 * their own holder ({@link #createHolder}) or fill a plain {@link RowHolder} ({@link #bindRow}).
 */
public abstract class BaseListAdapter<D, S> extends BaseAdapter implements RowHolder.Binder<D, S> {

    /** A row of a book list; its data is the book item of the row (same as listitem.BookListItem). */
    public static class BookListItem extends listitem.BookListItem {
        public BookListItem(Object data) {
            super(data);
        }
    }

    protected final Context context;
    private final ArrayList<AdapterItem<D, S>> items = new ArrayList<AdapterItem<D, S>>();
    private final List<BaseViewHolder<D, S>> holders = new ArrayList<BaseViewHolder<D, S>>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addItem(D data, S state) {
        items.add(new AdapterItem<D, S>(data, state));
    }

    public void addItem(int index, D data, S state) {
        items.add(Math.max(0, Math.min(index, items.size())), new AdapterItem<D, S>(data, state));
    }

    public void addItem(AdapterItem<D, S> item) {
        if (item != null) items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** A copy of the rows; changing it does not change the adapter. */
    public ArrayList<AdapterItem<D, S>> getItems() {
        return new ArrayList<AdapterItem<D, S>>(items);
    }

    @Override
    public AdapterItem<D, S> getItem(int position) {
        return items.get(position);
    }

    public AdapterItem<D, S> getAdapterItem(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The holder for a new row view; by default a plain row filled by {@link #bindRow}. */
    protected BaseViewHolder<D, S> createHolder(ViewGroup parent) {
        return new RowHolder<D, S>(context, this);
    }

    @Override
    public void bindRow(RowHolder<D, S> row, D data, S state, int position) {
        row.title.setText(String.valueOf(data));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<D, S> holder = null;
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder) {
            holder = (BaseViewHolder<D, S>) convertView.getTag();
        }
        if (holder == null) {
            holder = createHolder(parent);
            holders.add(holder);
        }
        holder.bindItem(items.get(position), position);
        return holder.getRootView();
    }

    /** Drops all rows and lets every holder release what it holds. */
    public void destroy() {
        for (BaseViewHolder<D, S> h : holders) h.destroy();
        holders.clear();
        items.clear();
        notifyDataSetChanged();
    }

    public void destory() {
        destroy();
    }

    public void release() {
        destroy();
    }
}
