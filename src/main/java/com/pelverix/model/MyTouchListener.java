package com.pelverix.model;

import android.view.MotionEvent;

/**
 * Sees the reader view's touches first; returning true consumes the event.
 */
public interface MyTouchListener {

    boolean onMyTouch(MotionEvent event);
}
