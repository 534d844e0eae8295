/*
 * Animates a tip bar's height between two pixel values over 300 ms while fading its text, then
 * calls the listener once the animator ends. The new height is written back through the view's
 * layout params on every frame.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 提示条的展开/收起动画：背景条的高度从 from 变到 to，文字随之淡入或淡出。
 */
public class TipAnimator {

    private static final long DURATION = 300L;

    public static void animate(final TextView bgView, final TextView msgView, final int from, final int to,
                               final AnimEndListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        // A shrinking bar (to below from) fades the text in, and a growing one fades it out.
        final boolean opening = to < from;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = bgView.getLayoutParams();
                // Without layout params only the height step is skipped; the text still fades.
                if (lp != null) {
                    lp.height = value;
                    bgView.setLayoutParams(lp);
                }
                // This is the same interpolated fraction that produced the height. Going from 120
                // to 0, a fraction of 0.25 gives a height of 90 and a text alpha of 0.25.
                float fraction = animation.getAnimatedFraction();
                msgView.setAlpha(opening ? fraction : 1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.animEnd();
                }
            }
        });
        animator.start();
    }
}
