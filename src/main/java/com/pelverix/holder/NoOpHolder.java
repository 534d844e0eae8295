/*
 * Takes up a list position without binding anything. Every inherited lifecycle hook is an empty
 * override, so the row's views stay as inflated and nothing in the row responds to refreshes.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import recycler.ClickableItemHolder;

/**
 * 占位Holder
 * 不进行任何的逻辑操作
 */
public class NoOpHolder extends ClickableItemHolder {

    public NoOpHolder(View itemView, Context context) {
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
