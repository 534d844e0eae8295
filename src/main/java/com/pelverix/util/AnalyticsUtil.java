/*
 * Forwards page, lifecycle, login and custom events to EventTracker, and keeps the most recently
 * started page in a static field.
 */
package com.pelverix.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与登录统计，记到 EventTracker 的本地记录里。
 */
public class AnalyticsUtil {

    private static String currentPage;

    public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        // A fresh map receives a copy of params, so the caller's map is not changed. A non-null
        // label is put last and overwrites any "label" entry in params.
        HashMap<String, String> map = new HashMap<String, String>();
        if (params != null) {
            map.putAll(params);
        }
        if (label != null) {
            map.put("label", label);
        }
        EventTracker.onEvent(context, eventId, map);
    }

    public static void onPageStart(Context context, String page) {
        currentPage = page;
        EventTracker.track("Page_Start", page);
    }

    public static void onPageEnd(Context context, String page) {
        // currentPage is cleared only when the ending page is the one last started. Ending an
        // older page leaves it set, but both events are tracked either way.
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
        EventTracker.track("Page_End", page);
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    public static void onResume(Context context) {
        // The context is recorded by its simple class name, or as null when none is given.
        EventTracker.track("Resume", context == null ? null : context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EventTracker.track("Pause", context == null ? null : context.getClass().getSimpleName());
    }

    public static void recordLogin(Context context, String nickName) {
        EventTracker.track("Login", nickName);
    }
}
