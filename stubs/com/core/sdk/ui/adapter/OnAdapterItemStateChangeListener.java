// Stand-in for the maker's SDK: told when a row's state is changed from its view.
package com.core.sdk.ui.adapter;

import android.view.View;

public interface OnAdapterItemStateChangeListener<D, S>
{
    void onStateChanged(AdapterItem<D, S> item, View view, int groupPosition, int position);
}
