// Stand-in for the maker's SDK: a plain row holder (not a RecyclerView.ViewHolder) around a row view,
// bound to an AdapterItem by its adapter; subclasses fill the on* hooks.
package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

public class BaseViewHolder<D, S>
{
    private final View rootView;
    private final Context myContext;
    private AdapterItem<D, S> item;
    private boolean viewsInitialized = false;
    protected int posIndex = -1;
    protected int posGroupIndex = -1;

    public BaseViewHolder(View rootView, Context context)
    {
        this.rootView = rootView;
        this.myContext = context != null ? context : (rootView == null ? null : rootView.getContext());
        if (rootView != null)
            rootView.setTag(this);
    }

    // ---- called by adapters ----

    /** Finds the views (once); bindItem calls it, so adapters rarely need to. */
    public void initViews()
    {
        if (!viewsInitialized)
        {
            viewsInitialized = true;
            onInitViews(rootView);
        }
    }

    public void bindItem(AdapterItem<D, S> item, int position)
    {
        bindItem(item, -1, position);
    }

    /** Binds a row: resets the views when the holder is reused, then onBindItem(). */
    public void bindItem(AdapterItem<D, S> item, int groupPosition, int position)
    {
        initViews();
        if (this.item != null)
            onResetViews();
        this.item = item;
        this.posGroupIndex = groupPosition;
        this.posIndex = position;
        onBindItem();
    }

    public void refreshView()
    {
        initViews();
        onRefreshView();
    }

    public void recycleItem()
    {
        onRecycleItem();
    }

    public void destroy()
    {
        onDestroy();
        item = null;
    }

    // ---- for subclasses ----

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id)
    {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public AdapterItem<D, S> getItem()
    {
        return item;
    }

    public View getRootView()
    {
        return rootView;
    }

    public Context getMyContext()
    {
        return myContext;
    }

    public int getPosIndex()
    {
        return posIndex;
    }

    public int getPosGroupIndex()
    {
        return posGroupIndex;
    }

    protected void onInitViews(View rootView)
    {
    }

    protected void onBindItem()
    {
    }

    protected void onResetViews()
    {
    }

    protected void onRefreshView()
    {
    }

    protected void onRecycleItem()
    {
    }

    protected void onDestroy()
    {
    }
}
