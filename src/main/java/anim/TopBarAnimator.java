/*
 * Swaps the bookshelf top bar between its normal and edit versions with one animation, then
 * reports the end through AnimEndCallback. Both public methods pass their two views to swap with
 * the outgoing bar first. swap prepares the incoming bar, runs four property animations together
 * for 250 ms and, on end, resets both views before calling the callback.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 书架顶栏在普通栏与编辑栏之间切换：旧栏向上滑出淡出，新栏从上方滑入淡入，结束后回调。
 */
public class TopBarAnimator {

    private static final long DURATION = 250L;

    public static void showEditBar(View normalBar, View editBar, AnimEndCallback callback) {
        swap(normalBar, editBar, callback);
    }

    public static void showNormalBar(View editBar, View normalBar, AnimEndCallback callback) {
        swap(editBar, normalBar, callback);
    }

    private static void swap(final View from, final View to, final AnimEndCallback callback) {
        // Both bars slide by the taller height so each clears the top fully; heights 48 and 56
        // give h = 56 for both.
        float h = Math.max(from.getHeight(), to.getHeight());
        // The incoming bar is set visible, transparent and above its place before start, so no
        // frame shows it in final position.
        to.setVisibility(View.VISIBLE);
        to.setAlpha(0f);
        to.setTranslationY(-h);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(from, "translationY", 0f, -h),
                ObjectAnimator.ofFloat(from, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(to, "translationY", -h, 0f),
                ObjectAnimator.ofFloat(to, "alpha", 0f, 1f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views go back to offset 0 and full opacity; from is not hidden here, so it
                // shows again unless the callback hides it.
                from.setTranslationY(0f);
                from.setAlpha(1f);
                to.setTranslationY(0f);
                to.setAlpha(1f);
                // A null callback is allowed and simply skipped.
                if (callback != null) {
                    callback.onAnimEnd();
                }
            }
        });
        set.start();
    }
}
