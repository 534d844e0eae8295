/*
 * Single-method callback that TopBarAnimator runs when a bar swap animation has finished.
 */
package anim;

/**
 * 动画结束回调。
 */
public interface AnimEndCallback {
    void onAnimEnd();
}
