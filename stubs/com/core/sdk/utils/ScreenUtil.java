// Stand-in for the maker's SDK: screen metrics.
package com.core.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil
{
    public static int dip2px(Context context, float dp)
    {
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static Display getDisplay(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /** Height of the status bar: from the window frame, else from the system dimension. */
    public static int getStatusBarHeight(Activity activity)
    {
        Rect frame = new Rect();
        try
        {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        catch (Exception ignored)
        {
        }
        if (frame.top > 0)
            return frame.top;
        return getStatusBarHeightByContext(activity);
    }

    public static int getStatusBarHeightByContext(Context context)
    {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height between the status bar and the content area (0 when there is no title bar). */
    public static int getTitleBarHeight(Activity activity)
    {
        try
        {
            int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int h = contentTop - getStatusBarHeight(activity);
            return Math.max(h, 0);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
