/*
 * Covers an activity's window with a translucent amber view for eye-protection mode and times how
 * long the mode stays on. Starting and stopping add or remove the tagged overlay and set the
 * stored flag through UserManager. Static, synchronized timestamps add up usage across activities,
 * and flushUsage can be called at any time to add the running period to the total.
 */
package com.pelverix.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 护眼模式：在窗口上盖一层淡黄色的半透明层，并累计使用时长。
 */
public class OverlayPermissionUtil {

    /**
     * Alpha 0x30 out of 0xFF keeps the tint faint over the content.
     */
    private static final int EYE_COLOR = Color.argb(0x30, 0xFF, 0xB0, 0x00);
    private static long startTime = 0L;
    private static long elapsed = 0L;

    public static synchronized void startEyeMode(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag lookup keeps repeated starts from stacking overlays.
        View overlay = decor.findViewWithTag("eye_mode_overlay");
        if (overlay == null) {
            overlay = new View(activity);
            overlay.setTag("eye_mode_overlay");
            overlay.setBackgroundColor(EYE_COLOR);
            // Not clickable, so touches pass through to the views beneath.
            overlay.setClickable(false);
            overlay.setFocusable(false);
            decor.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A value of 0 means no timing is running; a timer that is already running is not reset by
        // another start.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        UserManager.setEyeModeOpen(true);
    }

    public static synchronized void stopEyeMode(Activity activity) {
        if (activity != null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View overlay = decor.findViewWithTag("eye_mode_overlay");
            if (overlay != null) {
                decor.removeView(overlay);
            }
        }
        // Timing stops even when activity is null.
        flushUsage();
        startTime = 0L;
        UserManager.setEyeModeOpen(false);
    }

    /** 把正在进行的使用时间记入累计 */
    public static synchronized void flushUsage() {
        if (startTime > 0L) {
            long now = System.currentTimeMillis();
            elapsed += now - startTime;
            // Moving the start to now keeps a period from being counted twice: start at 1000 and
            // flush at 5000 adds 4000, then stop at 7000 adds 2000 more.
            startTime = now;
        }
    }

    /** 累计的使用时长(毫秒) */
    public static synchronized long getElapsedTime() {
        return elapsed;
    }
}
