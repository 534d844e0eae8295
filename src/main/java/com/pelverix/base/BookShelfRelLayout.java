/*
 * Lets an outside listener watch and take over touches on the bookshelf root. dispatchTouchEvent
 * sees each event first and tracks the down point to report when a press drifts past the touch
 * slop and when the gesture ends. It then passes every event on unchanged, while
 * onInterceptTouchEvent asks the same listener whether to take the gesture from child views.
 */
package com.pelverix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 书架的根布局：把触摸事件先交给监听者决定是否拦截，并报告长按的取消和结束。
 */
public class BookShelfRelLayout extends RelativeLayout {

    public interface TouchEventListener {
        /** 返回 true 时拦截本次触摸 */
        boolean onInterceptTouch(MotionEvent event);

        /** 手指移动太远，长按取消 */
        void onLongClickCancel();

        /** 手指抬起，长按结束 */
        void onLongClickEnd();
    }

    private TouchEventListener touchEventListener;
    private float downX;
    private float downY;
    /**
     * True once the current gesture has passed the slop, so onLongClickCancel fires at most once
     * per gesture.
     */
    private boolean moved;
    private final int touchSlop;

    public BookShelfRelLayout(Context context) {
        this(context, null);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // System distance in pixels a finger may move before the motion counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent and gives
        // the children ACTION_CANCEL.
        if (touchEventListener != null && touchEventListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener nothing is tracked, so a listener set mid-gesture compares against an
        // old down point until the next ACTION_DOWN.
        if (touchEventListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Either axis counts alone; with a slop of 24 px, a move from (100,100) to
                    // (110,130) exceeds it on y (30 > 24) and cancels.
                    if (!moved && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                        moved = true;
                        touchEventListener.onLongClickCancel();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Fires at every gesture end, whether or not a long press happened or was
                    // cancelled.
                    touchEventListener.onLongClickEnd();
                    break;
                default:
                    break;
            }
        }
        // Tracking never consumes events; normal dispatch always follows.
        return super.dispatchTouchEvent(ev);
    }
}
