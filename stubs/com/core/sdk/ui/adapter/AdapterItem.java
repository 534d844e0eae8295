// Stand-in for the maker's SDK: one adapter row: its data, its view state and a state-change listener.
package com.core.sdk.ui.adapter;

import android.view.View;

public class AdapterItem<D, S>
{
    private D data;
    private S state;
    private OnAdapterItemStateChangeListener<D, S> onAdapterItemStateChangeListener;

    public AdapterItem(D data, S state)
    {
        this.data = data;
        this.state = state;
    }

    public AdapterItem(D data, S state, OnAdapterItemStateChangeListener<D, S> listener)
    {
        this(data, state);
        this.onAdapterItemStateChangeListener = listener;
    }

    public D getData()
    {
        return data;
    }

    public void setData(D data)
    {
        this.data = data;
    }

    public S getState()
    {
        return state;
    }

    public void setState(S state)
    {
        this.state = state;
    }

    public OnAdapterItemStateChangeListener<D, S> getOnAdapterItemStateChangeListener()
    {
        return onAdapterItemStateChangeListener;
    }

    public void setOnAdapterItemStateChangeListener(OnAdapterItemStateChangeListener<D, S> listener)
    {
        this.onAdapterItemStateChangeListener = listener;
    }

    /** Tells the listener (if any) that a view of row `position` changed this row's state. */
    public void notifyStateChanged(View view, int position)
    {
        notifyStateChanged(view, -1, position);
    }

    public void notifyStateChanged(View view, int groupPosition, int position)
    {
        if (onAdapterItemStateChangeListener != null)
            onAdapterItemStateChangeListener.onStateChanged(this, view, groupPosition, position);
    }
}
