// Stand-in for the maker's SDK: called once a view has been laid out with its final size.
package com.core.sdk.core;

import android.view.View;

public abstract class OnViewSizeConfirmed
{
    public abstract void onViewSizeConfirmed(View view, int width, int height);
}
