// Stand-in for the maker's SDK: scroll callbacks forwarded by the SDK's list views.
package com.core.sdk.ui.holder;

import android.view.ViewGroup;

public interface IOnScrollListener
{
    void onScrollStateChanged(ViewGroup view, int scrollState);

    void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
