package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the RecyclerView adapters: AdapterItems shown by BaseViewHolders, each wrapped in a
 * RecyclerView.ViewHolder. Subclasses make the holder ({@link #createHolder}) or fill a plain
 * {@link RowHolder} ({@link #bindRow}).
 */
public abstract class BaseRecyclerAdapter<D, S> extends RecyclerView.Adapter<BaseRecyclerAdapter.Wrapper>
        implements RowHolder.Binder<D, S> {

    public static class Wrapper extends RecyclerView.ViewHolder {
        final BaseViewHolder<?, ?> holder;

        Wrapper(BaseViewHolder<?, ?> holder) {
            super(holder.getRootView());
            this.holder = holder;
        }
    }

    protected final Context context;
    private final ArrayList<AdapterItem<D, S>> items = new ArrayList<AdapterItem<D, S>>();
    private final List<Wrapper> bound = new ArrayList<Wrapper>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void addItem(D data, S state) {
        items.add(new AdapterItem<D, S>(data, state));
    }

    public void addItem(AdapterItem<D, S> item) {
        if (item != null) items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void clear() {
        clearItems();
    }

    /** The rows, for subclasses (callers get copies or single rows). */
    protected List<AdapterItem<D, S>> items() {
        return items;
    }

    public AdapterItem<D, S> getAdapterItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The view showing the row at position, or null when it is not on screen. */
    public View getItemView(int position) {
        for (Wrapper w : bound) {
            if (w.getAdapterPosition() == position || w.getLayoutPosition() == position) return w.itemView;
        }
        return null;
    }

    protected BaseViewHolder<D, S> createHolder(ViewGroup parent, int viewType) {
        RowHolder<D, S> row = new RowHolder<D, S>(context, this);
        row.getRootView().setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void bindRow(RowHolder<D, S> row, D data, S state, int position) {
        row.title.setText(String.valueOf(data));
    }

    @Override
    public Wrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Wrapper(createHolder(parent, viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Wrapper wrapper, int position) {
        ((BaseViewHolder<D, S>) wrapper.holder).bindItem(items.get(position), position);
        if (!bound.contains(wrapper)) bound.add(wrapper);
    }

    @Override
    public void onViewRecycled(Wrapper wrapper) {
        wrapper.holder.recycleItem();
        bound.remove(wrapper);
    }

    /** Drops all rows and lets every holder release what it holds. */
    public void destroy() {
        for (Wrapper w : bound) w.holder.destroy();
        bound.clear();
        items.clear();
        notifyDataSetChanged();
    }

    public void release() {
        destroy();
    }
}
