/*
 * Builds the sign-in header once from its layout and maps Signer's next action to the button text
 * and to the click event it sends. bind and refresh redraw from the signer. showLoading and
 * showLoadError switch to a status-only line. In the error state a click on either text becomes a
 * reload request. Each method that touches the views first checks rootView, so calls after release
 * do nothing.
 */
package com.pelverix.activity.sign;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

/**
 * The sign-in header shown above the bookshelf: this week's signed days and a button for
 * Signer's next action.
 */
public class SignDataManager implements View.OnClickListener {

    /**
     * The only way to build one; the constructor is private.
     */
    public static SignDataManager create(Context context) {
        return new SignDataManager(context);
    }

    private View rootView, backgroundView;
    private TextView statusText, actionText;
    private Signer signer;
    /**
     * Set by showLoadError and cleared by bind or a retry click. While it is set, refresh leaves
     * the error text in place.
     */
    private boolean loadFailed = false;

    private SignDataManager(Context context) {
        rootView = View.inflate(context, R.layout.sign_header_layout, null);
        backgroundView = rootView.findViewById(R.id.sign_header_bg);
        statusText = (TextView) rootView.findViewById(R.id.sign_header_status);
        actionText = (TextView) rootView.findViewById(R.id.sign_header_action);
        // The status text listens too, so tapping it can trigger a retry in the error state.
        actionText.setOnClickListener(this);
        statusText.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public void bind(Signer signer) {
        if (signer == null || rootView == null)
            return;
        this.signer = signer;
        // A new bind ends any error state before redrawing.
        loadFailed = false;
        refresh();
    }

    /**
     * 按当前签到状态刷新文字
     */
    public void refresh() {
        // Keeps the error message visible until a retry or a new bind.
        if (signer == null || rootView == null || loadFailed)
            return;
        statusText.setText("本周已签到" + signer.getSignedDays() + "天");
        actionText.setVisibility(View.VISIBLE);
        // Every action has text here, but a click on SIGNED falls into the default branch of
        // onClick and sends nothing.
        switch (signer.getNextAction()) {
            case SIGNING:
                actionText.setText("立即签到");
                break;
            case SIGNED:
                actionText.setText("今日已签到");
                break;
            case REPAIR:
                // A repair count of 2 shows "补签2天".
                actionText.setText("补签" + signer.getRepairCount() + "天");
                break;
            case DRAWER:
                actionText.setText("立即抽奖");
                break;
            case SHARE:
                actionText.setText("立即分享");
                break;
        }
    }

    public void showLoading() {
        if (rootView == null)
            return;
        statusText.setText("正在加载签到信息...");
        actionText.setVisibility(View.GONE);
    }

    public void showLoadError(Signer signer) {
        if (rootView == null)
            return;
        // Stores the signer so a retry click can reach it even if bind never ran.
        this.signer = signer;
        loadFailed = true;
        statusText.setText("签到信息加载失败，点击重试");
        actionText.setVisibility(View.GONE);
    }

    public void release() {
        rootView = null;
        backgroundView = null;
        statusText = null;
        actionText = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer == null)
            return;
        if (loadFailed) {
            // Cleared before the reload is requested, so the next refresh draws the normal header.
            loadFailed = false;
            signer.notifyClick(ClickEvent.EVENT_RELOAD_INFO);
            return;
        }
        // Outside the error state, taps on the status text do nothing.
        if (v != actionText)
            return;
        switch (signer.getNextAction()) {
            case SIGNING:
                signer.notifyClick(ClickEvent.EVENT_SIGNING);
                break;
            case REPAIR:
                signer.notifyClick(ClickEvent.EVENT_OPEN_REPAIR);
                break;
            case DRAWER:
                signer.notifyClick(ClickEvent.EVENT_DRAWER);
                break;
            case SHARE:
                signer.notifyClick(ClickEvent.EVENT_SHARE);
                break;
            default:
                break;
        }
    }
}
