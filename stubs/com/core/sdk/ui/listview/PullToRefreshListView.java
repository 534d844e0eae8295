// Stand-in for the maker's SDK: a ListView with pull-down refresh (drag down at the top) and load-more at
// the bottom, reporting to an OnRefreshListener; scroll callbacks go to IOnScrollListener's.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.holder.IOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
    public interface OnRefreshListener
    {
        /** The list was pulled down at its top. */
        void onTopRefresh();

        /** The list reached its end; return true when more is being loaded. */
        boolean onBottomRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private final List<IOnScrollListener> scrollListeners = new ArrayList<IOnScrollListener>();
    private boolean topRefreshing = false;
    private boolean bottomRefreshing = false;
    private float downY = -1;
    private TextView footerView;
    private boolean footerAdded = false;

    public PullToRefreshListView(Context context)
    {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        super.setOnScrollListener(this);
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("加载中...");
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        this.onRefreshListener = listener;
    }

    public void setOnScrollStateChangedListenerList(List<IOnScrollListener> listeners)
    {
        scrollListeners.clear();
        if (listeners != null)
            scrollListeners.addAll(listeners);
    }

    public boolean isTopRefreshing()
    {
        return topRefreshing;
    }

    public boolean isBottomRefreshing()
    {
        return bottomRefreshing;
    }

    /** Starts a top refresh as if the user had pulled the list down. */
    public void startTopRefresh()
    {
        if (topRefreshing || onRefreshListener == null)
            return;
        topRefreshing = true;
        onRefreshListener.onTopRefresh();
    }

    /** Asks the listener for more rows as if the user had reached the end. */
    public void startBottomRefresh()
    {
        if (bottomRefreshing || onRefreshListener == null)
            return;
        if (onRefreshListener.onBottomRefresh())
        {
            bottomRefreshing = true;
            if (!footerAdded)
            {
                addFooterView(footerView, null, false);
                footerAdded = true;
            }
        }
    }

    public void setTopRefreshComplete()
    {
        topRefreshing = false;
    }

    public void setBottomRefreshComplete()
    {
        bottomRefreshing = false;
        if (footerAdded)
        {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && isAtTop() && ev.getY() - downY > 80 * getResources().getDisplayMetrics().density)
                    startTopRefresh();
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop()
    {
        if (getChildCount() == 0)
            return true;
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        for (IOnScrollListener l : scrollListeners)
            l.onScrollStateChanged(this, scrollState);
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1)
            startBottomRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        for (IOnScrollListener l : scrollListeners)
            l.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /** The footer shown while more rows load. */
    public View getLoadingFooter()
    {
        return footerView;
    }
}
