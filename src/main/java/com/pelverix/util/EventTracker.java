/*
 * Keeps a bounded in-memory log of app events, writing each entry as one string and also to the
 * debug log, and adds helpers for status bar colour, height and style. Every public event overload
 * passes its arguments to record and differs only in which of label and params it supplies. Under
 * a lock on the shared list, record formats the entry and appends it, and getRecentEvents and
 * clear take the same lock, so readers see whole entries in the order they were added.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 统计事件记录(只记在本地内存和日志里，不发往外部主机)，以及状态栏的几个小工具。
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    /**
     * Cap on kept entries; once it is passed, the oldest entries are dropped first.
     */
    private static final int MAX_EVENTS = 200;
    /**
     * Shared across threads; every read and write goes through synchronized (events).
     */
    private static final LinkedList<String> events = new LinkedList<String>();

    /** 一条事件记录："id|label|k=v,..." */
    private static void record(String eventId, String label, Map<String, String> params) {
        // A null id or label becomes empty text, so id "open" with no label and params
        // {from=shelf} gives "open||from=shelf", and with no params it gives just "open|".
        StringBuilder sb = new StringBuilder(eventId == null ? "" : eventId);
        sb.append('|').append(label == null ? "" : label);
        if (params != null && !params.isEmpty()) {
            sb.append('|');
            boolean first = true;
            // Pairs follow the map's iteration order, which for a HashMap is not the insertion
            // order.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        synchronized (events) {
            events.addLast(sb.toString());
            // Holds the size at MAX_EVENTS, so adding the 201st entry removes the first one.
            while (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        // Logging happens after the lock is released, so it does not hold up other threads that
        // are recording.
        Log.d(TAG, sb.toString());
    }

    /** 最近记录的事件(旧的在前) */
    public static List<String> getRecentEvents() {
        synchronized (events) {
            // Copies the list under the lock and wraps the copy, so callers get a snapshot that
            // later records do not change and that cannot be modified.
            return Collections.unmodifiableList(new ArrayList<String>(events));
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
        }
    }

    // ---------------- 事件 ----------------

    public static void onEvent(String eventId) {
        record(eventId, null, null);
    }

    public static void onEvent(String eventId, String label) {
        record(eventId, label, null);
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record(eventId, null, params);
    }

    public static void onContextEvent(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void onEventWithParams(Context context, String eventId, HashMap<String, String> params) {
        record(eventId, null, params);
    }

    public static void onTitleEvent(String title) {
        // Uses the fixed id Title_Click, with the title as the label.
        record("Title_Click", title, null);
    }

    public static void track(String eventId, String label) {
        record(eventId, label, null);
    }

    public static void track(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void track(Context context, String eventId, HashMap<String, String> params) {
        record(eventId, null, params);
    }

    public static void trackEvent(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void trackEvent(Context context, String eventId, HashMap<String, String> params) {
        record(eventId, null, params);
    }

    public static void trackEventWithLabel(String eventId, String label) {
        record(eventId, label, null);
    }

    public static void trackEventWithMap(Context context, String eventId, HashMap<String, String> params) {
        record(eventId, null, params);
    }

    public static void trackEventWithParams(Context context, String eventId, HashMap<String, String> params) {
        record(eventId, null, params);
    }

    // ---------------- 状态栏 ----------------

    public static boolean canSetStatusBarColor() {
        // Window.setStatusBarColor exists from API 21.
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isRippleSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static int getStatusBarColor() {
        return ThemeUtil.getTopBarColor();
    }

    /** 夜间用黑色，白天用主题色 */
    public static int getStatusBarColorFor(boolean night) {
        return night ? Color.BLACK : getStatusBarColor();
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when that
        // resource is not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** style 0：透明状态栏、浅色内容；其他值：深色图标 */
    public static void setStatusBarStyle(Window window, int style) {
        if (window == null || !canSetStatusBarColor()) {
            return;
        }
        // Without this flag the window does not paint the status bar colour set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Lays content out under the status bar, which is then made transparent so the content
        // shows through.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The light status bar flag exists only from API 23, so on 21 and 22 every style gives the
        // same result as 0.
        if (style != 0 && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
