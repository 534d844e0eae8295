/*
 * A RecyclerView that adds a holder for a PullListener, whose three callbacks are for clicks on
 * the pulled-down header. Each constructor passes straight to RecyclerView.
 */
package com.pelverix.test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 书架的列表：下拉时露出头部(搜索、签到、个人中心入口)，头部上的点击交给 PullListener。
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    /** 下拉头部上的点击 */
    public interface PullListener {
        void onPullToSearchClick();

        void onSignClick();

        void onUserCenterClick();
    }

    /**
     * Null until setPullListener is called, so anything reading it through getPullListener must
     * handle null.
     */
    private PullListener pullListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullListener(PullListener listener) {
        this.pullListener = listener;
    }

    public PullListener getPullListener() {
        return pullListener;
    }
}
