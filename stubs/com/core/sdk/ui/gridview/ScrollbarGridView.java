// Stand-in for the maker's SDK: a GridView that measures to its full content height (for use inside a
// scrolling parent).
package com.core.sdk.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollbarGridView extends GridView
{
    public ScrollbarGridView(Context context)
    {
        super(context);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
