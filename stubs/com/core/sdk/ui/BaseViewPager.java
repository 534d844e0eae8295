// Stand-in for the maker's SDK: a support ViewPager whose paging can be switched off.
package com.core.sdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager
{
    private boolean scrollable = true;

    public BaseViewPager(Context context)
    {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }

    public boolean isScrollable()
    {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollable && super.onTouchEvent(ev);
    }
}
