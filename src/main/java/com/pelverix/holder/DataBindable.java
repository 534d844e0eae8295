package com.pelverix.holder;

import android.view.View;

/**
 * A view holder of the featured page that binds one piece of data of type T to its views.
 * Call order: initViews once, then setData, bindData and bindCovers on each bind; stop when the
 * holder leaves the screen.
 */
public interface DataBindable<T> {

    void initViews(View itemView);

    void setData(T data);

    /** Fills the texts and other views from the data. */
    void bindData();

    /** Loads the cover images of the data. */
    void bindCovers();

    /** Ends repeating work (timers, rolling text). */
    void stop();
}
