/*
 * Pull-to-refresh header that keeps one centred text line in step with the refresh cycle of a
 * PtrFrameLayout. The frame calls the PtrUIHandler methods. Reset, prepare, begin and complete
 * each set a fixed prompt. Position changes switch between the pull prompt and the release prompt
 * only while a finger is down in the prepare state, and getStateText exposes whatever prompt is
 * current.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: one line of text that follows the pull state.
 */
public class PtrRefreshHeader extends FrameLayout implements PtrUIHandler {

    private final TextView stateText;

    public PtrRefreshHeader(Context context) {
        this(context, null);
    }

    public PtrRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        // 12 dp of vertical padding converted to px; at density 2.0 this is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        stateText.setPadding(0, pad, 0, pad);
        stateText.setTextColor(0xff919191);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with the same prompt that onUIReset sets, so the header reads the same before the
        // first cycle as after one.
        stateText.setText("下拉刷新");
    }

    public CharSequence getStateText() {
        return stateText.getText();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stateText.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        stateText.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        stateText.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stateText.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Ignores moves after release or outside the prepare state, so the refreshing and complete
        // texts are not overwritten while the header scrolls back.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) {
            return;
        }
        // The release prompt shows once the pull reaches the refresh offset; with an offset of 150
        // px, position 150 gives the release prompt and 149 the pull prompt.
        boolean overLine = indicator.getCurrentPosY() >= indicator.getOffsetToRefresh();
        stateText.setText(overLine ? "松开刷新" : "下拉刷新");
    }
}
