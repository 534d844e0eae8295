// Stand-in for the maker's SDK: a ListView that measures to its full content height (for use inside a
// scrolling parent).
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollbarListView extends ListView
{
    public ScrollbarListView(Context context)
    {
        super(context);
    }

    public ScrollbarListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollbarListView(Context context, AttributeSet attrs, int defStyle)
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
