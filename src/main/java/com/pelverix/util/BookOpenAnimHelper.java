/*
 * Runs the shelf's book-opening animation from one shared instance. A snapshot of the tapped view
 * is placed in an overlay on the root at the view's position, then moved and scaled to cover the
 * root, after which OpenCallback fires. openFlag stops a second animation from starting until
 * reset is called. reset removes the overlay, clears the flag and runs the CloseCallback. The
 * overlay views are exposed through getters and are dropped at the next removeLayer.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 书架打开书时的动画：封面从所在位置放大铺满屏幕，然后打开阅读页；返回时 reset 收起。
 */
public class BookOpenAnimHelper {

    public interface OpenCallback {
        void onOpen();
    }

    public interface CloseCallback {
        void onClose();
    }

    /**
     * Length of the open animation, in milliseconds.
     */
    private static final long DURATION = 350L;
    private static BookOpenAnimHelper instance;

    /**
     * True from a successful start until reset. Animation end does not clear it, so each start
     * that returns 0 must be followed by reset before another can run.
     */
    private final AtomicBoolean openFlag = new AtomicBoolean(false);
    private ViewGroup rootView;
    private FrameLayout layer;
    private ImageView coverView;
    private ImageView loadingView;
    private TextView hintView;
    /**
     * The cover's start offset inside the root. Each startOpenAnimation recomputes it, overwriting
     * any value set through setTargetLocation.
     */
    private int[] targetLocation;
    private CloseCallback closeCallback;

    public static synchronized BookOpenAnimHelper getInstance() {
        if (instance == null) {
            instance = new BookOpenAnimHelper();
        }
        return instance;
    }

    public AtomicBoolean getOpenFlag() {
        return openFlag;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public TextView getHintView() {
        return hintView;
    }

    public void setTargetLocation(int[] location) {
        this.targetLocation = location;
    }

    public void setCloseCallback(CloseCallback callback) {
        this.closeCallback = callback;
    }

    /**
     * @return 0 动画已开始；-1 上一个动画还没结束；-2 无法做动画(调用方直接打开)
     */
    public int startOpenAnimation(FragmentActivity activity, ViewGroup root, View fromView, String bookId,
                                  int bookIndex, final OpenCallback callback) {
        // An unmeasured view or root (width 0) cannot be scaled from, so -2 tells the caller to
        // open without animation. This check runs before the flag is touched.
        if (activity == null || root == null || fromView == null || fromView.getWidth() == 0
                || root.getWidth() == 0) {
            return -2;
        }
        // Atomically claims the flag. If it is already true, the call returns -1 and changes
        // nothing.
        if (!openFlag.compareAndSet(false, true)) {
            return -1;
        }
        // Drops any overlay left by an earlier run before building a new one.
        removeLayer();
        rootView = root;
        layer = new FrameLayout(activity);
        coverView = new ImageView(activity);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The cover shows a bitmap drawn from fromView, not the view itself.
        coverView.setImageBitmap(snapshot(fromView));
        loadingView = new ImageView(activity);
        hintView = new TextView(activity);
        hintView.setText("正在打开...");
        hintView.setTextColor(Color.GRAY);

        int[] rootPos = new int[2];
        int[] fromPos = new int[2];
        root.getLocationInWindow(rootPos);
        fromView.getLocationInWindow(fromPos);
        // fromView's offset relative to the root, taken from window coordinates. For example, a
        // root at (0,100) and a view at (40,300) give (40,200).
        targetLocation = new int[]{fromPos[0] - rootPos[0], fromPos[1] - rootPos[1]};

        // The cover starts at fromView's size. The loading view is centred, and the hint sits at
        // the bottom centre.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fromView.getWidth(), fromView.getHeight());
        layer.addView(coverView, lp);
        FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layer.addView(loadingView, hintLp);
        layer.addView(hintView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        root.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With the pivot at the top-left, scaling grows right and down from the translated corner,
        // which ends at the root's origin.
        coverView.setPivotX(0);
        coverView.setPivotY(0);
        coverView.setTranslationX(targetLocation[0]);
        coverView.setTranslationY(targetLocation[1]);
        // Each axis is scaled to the root's size independently, so a 120x160 view in a 720x1280
        // root gives 6 and 8, and FIT_XY lets the aspect ratio change. The width is known to be
        // non-zero from the check above, and the height is clamped to 1 so it is never zero.
        float sx = root.getWidth() / (float) fromView.getWidth();
        float sy = root.getHeight() / (float) Math.max(1, fromView.getHeight());
        coverView.animate().translationX(0).translationY(0).scaleX(sx).scaleY(sy)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs when the animation ends. The overlay stays in place until reset.
                        if (callback != null) {
                            callback.onOpen();
                        }
                    }
                }).start();
        return 0;
    }

    /** 收起动画层，回到书架 */
    public void reset() {
        removeLayer();
        // The flag is cleared only after the overlay is removed. The close callback is read once
        // into a local, may be null, and runs last.
        openFlag.set(false);
        CloseCallback cb = closeCallback;
        if (cb != null) {
            cb.onClose();
        }
    }

    private void removeLayer() {
        // rootView is kept after removal, and only the overlay views are cleared.
        if (layer != null && rootView != null) {
            rootView.removeView(layer);
        }
        layer = null;
        coverView = null;
        loadingView = null;
        hintView = null;
    }

    private static Bitmap snapshot(View view) {
        // Both sizes are clamped to at least 1 because Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
