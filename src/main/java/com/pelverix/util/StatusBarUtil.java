/*
 * Sets a window's status bar to a solid colour on API 21 and above, and does nothing on older
 * versions or for a null window.
 */
package com.pelverix.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色。
 */
public class StatusBarUtil {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window == null || !isSupported()) {
            return;
        }
        // A translucent status bar would override the colour, and the bar background flag is
        // needed for the colour to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
