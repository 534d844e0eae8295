/*
 * Builds the repair/prize panel once from its layout. bind chooses the description and main button
 * text from Signer's next action, and shows the VIP button only for non-VIP users. Clicks become
 * ClickEvents, and the main button's event is chosen by the same next action. A tap on the panel's
 * background removes the panel from its parent. show and hide change visibility only, while
 * isShowing tests attachment, so a hidden but attached panel still counts as showing.
 */
package com.pelverix.activity.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;

/**
 * The repair / prize panel laid over the main screen: repair price with repair, recharge and
 * VIP buttons, or the draw and share buttons once the week is complete.
 */
public class SignPrizeManager implements View.OnClickListener {

    public static SignPrizeManager create(Context context) {
        return new SignPrizeManager(context);
    }

    private View rootView;
    private TextView descText, repairText, rechargeText, vipText, couponText;
    /**
     * Null until bind runs; clicks are ignored while it is null.
     */
    private Signer signer;

    private SignPrizeManager(Context context) {
        rootView = View.inflate(context, R.layout.sign_prize_layout, null);
        descText = (TextView) rootView.findViewById(R.id.sign_prize_desc);
        repairText = (TextView) rootView.findViewById(R.id.sign_prize_repair);
        rechargeText = (TextView) rootView.findViewById(R.id.sign_prize_recharge);
        vipText = (TextView) rootView.findViewById(R.id.sign_prize_open_vip);
        couponText = (TextView) rootView.findViewById(R.id.sign_prize_coupon);
        // The root's listener handles taps on the background; child views with their own listeners
        // receive their own clicks.
        rootView.setOnClickListener(this);
        repairText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        vipText.setOnClickListener(this);
        couponText.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    public void bind(Signer signer) {
        if (signer == null || rootView == null)
            return;
        this.signer = signer;
        // Every other action falls to the repair text. For example, a count of 2 with a total of
        // 200 shows "补签2天需要200阅点".
        switch (signer.getNextAction()) {
            case DRAWER:
                descText.setText("本周已签满7天，可以抽奖了");
                repairText.setText("立即抽奖");
                break;
            case SHARE:
                descText.setText("恭喜获得：" + signer.getPrizeName());
                repairText.setText("立即分享");
                break;
            default:
                descText.setText("补签" + signer.getRepairCount() + "天需要"
                        + signer.getRepairTotalGold() + "阅点");
                repairText.setText("立即补签");
                break;
        }
        // VIP 每周免费补签1天
        vipText.setVisibility(signer.isNotVip() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only changes visibility; it does not attach the panel to any parent.
     */
    public void show() {
        if (rootView != null)
            rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (rootView != null)
            rootView.setVisibility(View.GONE);
    }

    /**
     * "Showing" means attached to a parent, as for SignAwardView.
     */
    public boolean isShowing() {
        // A panel hidden with hide but still attached returns true.
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * 关闭面板：从父布局移除
     */
    public void onAwardDismiss() {
        // The instanceof test also fails for a null parent, so dismissing a detached panel does
        // nothing.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void release() {
        // Detaches while rootView is still set; once it is nulled, the parent can no longer be
        // reached.
        onAwardDismiss();
        rootView = null;
        descText = null;
        repairText = null;
        rechargeText = null;
        vipText = null;
        couponText = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer == null)
            return;
        // Follows the same action cases as bind, so the event always matches the button text.
        if (v == repairText) {
            switch (signer.getNextAction()) {
                case DRAWER:
                    signer.notifyClick(ClickEvent.EVENT_DRAWER);
                    break;
                case SHARE:
                    signer.notifyClick(ClickEvent.EVENT_SHARE);
                    break;
                default:
                    signer.notifyClick(ClickEvent.EVENT_REPAIR);
                    break;
            }
        } else if (v == rechargeText) {
            signer.notifyClick(ClickEvent.EVENT_RECHARGE);
        } else if (v == vipText) {
            signer.notifyClick(ClickEvent.EVENT_OPEN_VIP);
        } else if (v == couponText) {
            signer.notifyClick(ClickEvent.EVENT_COUPON);
        } else if (v == rootView) {
            // A tap outside the buttons closes the panel.
            onAwardDismiss();
        }
    }
}
