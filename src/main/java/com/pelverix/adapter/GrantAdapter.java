/*
 * Lists the people who tipped an uploaded book in a classic ListView adapter. Each Grant and its
 * state are wrapped in an AdapterItem. getView reuses the AppreciateHolder found in a recycled
 * view's tag, or inflates a new one and records it in holders. release lets every recorded holder
 * release, then empties the rows.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.R;
import com.pelverix.holder.AppreciateHolder;
import com.pelverix.model.Grant;

import java.util.ArrayList;
import java.util.List;

import recycler.AdapterItem;

/**
 * People who tipped an uploaded book: avatar, name and gold coins, one AppreciateHolder per row.
 */
public class GrantAdapter extends BaseAdapter {

    private final Context context;
    private final List<AdapterItem> items = new ArrayList<AdapterItem>();
    /**
     * Only holders created here are recorded, one per inflated row, so release reaches each of
     * them once.
     */
    private final List<AppreciateHolder> holders = new ArrayList<AppreciateHolder>();

    public GrantAdapter(Context context) {
        this.context = context;
    }

    /**
     * addGrant and clear do not call notifyDataSetChanged, so the caller must after changing rows.
     */
    public void addGrant(Grant grant, Object state) {
        items.add(new AdapterItem(grant, state));
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppreciateHolder holder;
        // A recycled view is reused only if its tag is an AppreciateHolder; otherwise a fresh row
        // is inflated.
        if (convertView != null && convertView.getTag() instanceof AppreciateHolder) {
            holder = (AppreciateHolder) convertView.getTag();
        } else {
            holder = new AppreciateHolder(LayoutInflater.from(context).inflate(R.layout.item_special_appreciate, parent, false), context);
            holders.add(holder);
        }
        holder.bind(items.get(position), position);
        return holder.getRootView();
    }

    /** Drops the rows and lets every holder release what it holds. */
    public void release() {
        for (AppreciateHolder h : holders) h.release();
        holders.clear();
        items.clear();
        notifyDataSetChanged();
    }
}
