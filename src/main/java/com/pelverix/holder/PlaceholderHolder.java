/*
 * Reserves a list slot that shows nothing bound. Every lifecycle hook is empty, and refreshView
 * routes through bindData, which does nothing as well.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import recycler.ClickableItemHolder;

/**
 * 空的占位 Holder
 * <p>
 * 不做任何绑定
 */
public class PlaceholderHolder extends ClickableItemHolder {

    public PlaceholderHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindData();
    }

    @Override
    protected void destroy() {

    }
}
