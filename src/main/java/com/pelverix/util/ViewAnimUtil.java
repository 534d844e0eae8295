/*
 * Shows and hides views with short animations. Fades and vertical slides are built on property
 * animators; the show and hide translations and the shake and pulse effects are built on view
 * Animations. The property-animator hide methods leave the view GONE with its alpha or translation
 * restored, so a later plain setVisibility(VISIBLE) shows it normally. A null view makes every
 * method return without doing anything.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用的视图动画：淡入淡出、滑入滑出、抖动。
 */
public class ViewAnimUtil {

    private static final long DEFAULT_DURATION = 300L;

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        fadeIn(view, listener, DEFAULT_DURATION);
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener, long duration) {
        if (view == null) {
            return;
        }
        // Alpha is zeroed before the view becomes visible so that it does not flash at full
        // opacity for a frame.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void fadeOut(final View view, final Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        // Starting from the current alpha lets a fade-out that begins during a fade-in carry on
        // without a jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(DEFAULT_DURATION);
        // This listener is added before the caller's, so the view is already GONE with alpha back
        // at 1 when the caller's onAnimationEnd runs. onAnimationEnd also fires after a cancel.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** 从下方(distance 像素)滑入 */
    public static void slideIn(View view, int distance, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // distance is in pixels; a positive value starts the view below its laid-out position and
        // slides it up to that position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", distance, 0f);
        animator.setDuration(DEFAULT_DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** 向下(distance 像素)滑出，结束后隐藏 */
    public static void slideOut(final View view, int distance, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, distance);
        animator.setDuration(DEFAULT_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Translation is reset so that the next slideIn or plain show starts from the
                // layout position.
                view.setTranslationY(0f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void showWithAnim(View view, Animation.AnimationListener listener, int fromY) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // A TranslateAnimation moves only the drawing; the view's real position and touch area
        // stay where the layout put them. fromY is in pixels.
        TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, 0);
        anim.setDuration(DEFAULT_DURATION);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void hideWithAnim(final View view, final Animation.AnimationListener listener, int toY) {
        if (view == null) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, toY);
        anim.setDuration(DEFAULT_DURATION);
        // The wrapper sets the view GONE before forwarding onAnimationEnd and passes the other
        // callbacks through unchanged. A null listener is allowed.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(anim);
    }

    public static void shake(View view) {
        if (view == null) {
            return;
        }
        // Moves between 10 px left and 10 px right; CycleInterpolator(3) makes three full swings
        // within the 500 ms.
        TranslateAnimation anim = new TranslateAnimation(-10, 10, 0, 0);
        anim.setDuration(500L);
        anim.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(anim);
    }

    /** 轻微放大再还原，提示用户注意 */
    public static void startAnim(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(400L);
        // Repeat count 3 in reverse mode plays four 400 ms runs (up, down, up, down), so the view
        // ends at normal size after 1.6 s.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        view.startAnimation(anim);
    }
}
