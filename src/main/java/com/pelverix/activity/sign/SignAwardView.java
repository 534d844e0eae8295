/*
 * Shows the reward overlay after a sign-in or make-up sign-in. The layout is inflated once and
 * kept hidden, then filled from a Signer by bind, shown with a scale-in animation, and closed
 * either by a tap or by a five-second timer. Taps and the timer do not hide the panel themselves;
 * they go through Signer.onAwardDismiss, which calls back into dismiss to detach the root view.
 * The held Signer is the shared state: once release clears it, clicks and the timer do nothing,
 * and the nulled view fields make the show, hide and dismiss methods return early.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;

/**
 * 签到得券界面
 */
public class SignAwardView implements View.OnClickListener, SignAwardController {
    /**
     * Factory method; the constructor is private, so this is the only way to get an instance.
     */
    public static SignAwardView create(Context context) {
        return new SignAwardView(context);
    }

    private View rootView, contentView;
    private ImageView awardImage;
    private Animator showAnimator, hideAnimator;
    private Signer signer;
    private TextView rewardNumText, couponText, expireText, jumpCouponText;

    /**
     * Inflates with a null parent, so the caller must attach getView to a container itself. The
     * root and the coupon link both send clicks to onClick, and the overlay starts GONE until
     * show.
     */
    private SignAwardView(Context context) {
        rootView = View.inflate(context, R.layout.sign_award_layout, null);
        contentView = rootView.findViewById(R.id.sign_award_content);
        awardImage = (ImageView) rootView.findViewById(R.id.sign_award_img);
        rewardNumText = (TextView) rootView.findViewById(R.id.sign_award_show_reward_num);
        couponText = (TextView) rootView.findViewById(R.id.sign_award_show_reward_coupon);
        expireText = (TextView) rootView.findViewById(R.id.sign_award_show_reward_expire);
        jumpCouponText = (TextView) rootView.findViewById(R.id.sign_award_jump_my_coupon);
        jumpCouponText.setOnClickListener(this);
        rootView.setOnClickListener(this);
        rootView.setVisibility(View.GONE);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void bind(Signer signer) {
        // A null signer leaves the previous binding, colors and texts untouched.
        if (signer == null)
            return;
        this.signer = signer;
        int couponAmount = signer.getCouponAmount();
        // Amounts of 20 or more get the red scheme and image, and anything lower gets the blue
        // one: 20 is red, 19 is blue. The coupon label only changes color; its text is not set
        // here.
        if (couponAmount >= 20) {
            rewardNumText.setTextColor(0xFFCC715A);
            couponText.setTextColor(0xFFCC715A);
            expireText.setTextColor(0xFFCC715A);
            jumpCouponText.setTextColor(0xFFFF8D6F);
            awardImage.setImageResource(R.drawable.sign_success_red);
        } else {
            rewardNumText.setTextColor(0xFF14648F);
            couponText.setTextColor(0xFF14648F);
            expireText.setTextColor(0xFF14648F);
            jumpCouponText.setTextColor(0xFF23ADF5);
            awardImage.setImageResource(R.drawable.sign_success_blue);
        }
        rewardNumText.setText(String.valueOf(couponAmount));
        // The end date is whatever Signer last formatted, and it is empty after Signer.reset until
        // a new coupon arrives.
        expireText.setText("有效期至:" + signer.getEndDate());
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        // Stored animators replace the built-in scale animation in show and are aimed at
        // contentView before each run; passing null restores the default.
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
        // Hiding the root is tied to the end of the hide animation, so the content can animate out
        // before the whole overlay disappears. Each call adds a new listener to the animator it is
        // given.
        if (hideAnimator != null) {
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (rootView != null)
                        rootView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void show() {
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
            // Each show() posts its own dismiss; dismiss() cancels it, so a stale one cannot close
            // a panel opened later. It does nothing once release() has cleared signer.
            rootView.removeCallbacks(autoDismiss);
            rootView.postDelayed(autoDismiss, 5000);
            if (showAnimator != null) {
                showAnimator.setTarget(contentView);
                showAnimator.start();
            } else {
                // Without a supplied animator, the content grows from 0 to full size over 500 ms,
                // and the update listener applies each value to both scaleX and scaleY.
                ValueAnimator animator = ObjectAnimator.ofFloat(contentView, "scale", 0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        contentView.setScaleX(animatedValue);
                        contentView.setScaleY(animatedValue);
                    }
                });
                animator.setDuration(500);
                animator.start();
            }
        }
    }

    @Override
    public void hide() {
        // Does nothing unless the overlay is VISIBLE.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            // A hide animator runs on the content first; its end hides the overlay.
            if (hideAnimator != null) {
                hideAnimator.setTarget(contentView);
                hideAnimator.start();
            } else
                rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // The root is detached only when its parent is an ordinary ViewGroup. AdapterView and
        // RecyclerView parents add and remove their children themselves, so they are left alone.
        if (rootView != null && rootView.getParent() != null) {
            boolean keptByParent =
                    (rootView.getParent() instanceof AdapterView) || (rootView.getParent() instanceof RecyclerView);
            if (!keptByParent) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Nulling these fields is what makes later calls to show, hide, dismiss, isShowing and
        // onClick return without effect.
        rootView = null;
        awardImage = null;
        rewardNumText = null;
        expireText = null;
        couponText = null;
        jumpCouponText = null;
        showAnimator = null;
        hideAnimator = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks after release find no signer and are ignored. A tap on the root closes the
        // overlay through the signer. The coupon link is forwarded as EVENT_COUPON to the signer's
        // callback.
        if (signer != null) {
            if (v == jumpCouponText) {
                signer.notifyClick(ClickEvent.EVENT_COUPON);
            } else if (v == rootView) {
                signer.onAwardDismiss();
            }
        }
    }

    /**
     * Reports attachment to a parent, not visibility: a root that hide has made GONE but that is
     * still attached counts as showing.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * Posted by show on the root view. It dismisses through the signer, so the prize manager is
     * told as well as this view.
     */
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (signer != null) {
                signer.onAwardDismiss();
            }
        }
    };

    /**
     * Cancels the pending timer before detaching, so a timer from this showing cannot fire later.
     * Visibility is left as it was, and show sets it back to VISIBLE if needed.
     */
    public void dismiss() {
        if (rootView != null) {
            rootView.removeCallbacks(autoDismiss);
        }
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
