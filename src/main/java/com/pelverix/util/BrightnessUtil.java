/*
 * Reads whether the system brightness mode is automatic, and gives one activity's window a fixed
 * brightness derived from the saved overlay alpha without changing system settings.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import com.pelverix.service.SettingService;

/**
 * 屏幕亮度。
 */
public class BrightnessUtil {

    public static boolean isAutoBrightness(ContentResolver resolver) {
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            return false;
        }
    }

    /** 本窗口不再跟随系统自动亮度：改用保存的固定亮度（保存的是遮罩透明度，0.5 为最暗，0 为最亮） */
    public static void stopAutoBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps alpha 0..0.5 onto brightness 1..0, so 0.2 gives 0.6; alpha 0.5 gives 0 and falls
        // back to 0.5 on the next line.
        float a = 1f - 2 * SettingService.getBrightnessAlpha();
        lp.screenBrightness = (a <= 0 || a > 1) ? 0.5f : a;
        activity.getWindow().setAttributes(lp);
    }
}
