/*
 * Fills a list slot with a row that is used exactly as laid out. Every lifecycle hook inherited
 * from the clickable holder base is overridden with an empty body, so creating, binding,
 * refreshing and destroying the row change nothing on screen.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import recycler.ClickableItemHolder;

/**
 * 占位Holder
 * 不进行任何的逻辑操作
 */
public class EmptyHolder extends ClickableItemHolder {

    public EmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        //do nothing
    }

    @Override
    protected void bindData() {
        //do nothing
    }

    @Override
    protected void resetViews() {
        //do nothing
    }

    @Override
    protected void refreshView() {
        //do nothing
    }

    @Override
    protected void destroy() {
        //do nothing
    }
}
