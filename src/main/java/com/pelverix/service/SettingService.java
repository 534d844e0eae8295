/*
 * Keeps app-wide constants and small settings in one static class: event ids used with BaseEvent,
 * Handler message ids, and values stored in the setting_service preferences file. Stored values go
 * through getPrefs and are written with asynchronous apply. The device id is created once and then
 * returned by several identifier getters. Version data comes from the package manager, with fixed
 * fallbacks when it is missing. A copy-on-write list holds the registered message listeners.
 */
package com.pelverix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.core.sdk.core.MessageSendListener;
import com.google.gson.Gson;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.util.UserManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局设置：事件/消息常量、设备标识、版本信息和阅读样式，保存在 SharedPreferences 中。
 */
public class SettingService {

    /**
     * Name of the preferences file that both getPrefs and saveReaderStyle use.
     */
    public static final String PREF_NAME = "setting_service";

    // 事件 id (BaseEvent.getWhat)
    public static final int EVENT_AUTO_LOGIN = 1001;
    public static final int EVENT_BALANCE_CHANGED = 1002;
    public static final int EVENT_BOOK_CHANGED = 1003;
    public static final int EVENT_BOOK_SORT = 1004;
    public static final int EVENT_DAY_NIGHT_CHANGED = 1005;
    public static final int EVENT_GUIDE_RESET = 1006;
    public static final int EVENT_LAND_MESSAGE = 1007;
    public static final int EVENT_LOGIN = 1008;
    public static final int EVENT_LOGIN_WITH_ACCOUNT = 1009;
    public static final int EVENT_NEW_TIP = 1010;
    public static final int EVENT_NOTIFY = 1011;
    public static final int EVENT_OPEN_BAG = 1012;
    public static final int EVENT_ORDER = 1013;
    public static final int EVENT_PASSWORD_LOGIN = 1014;
    public static final int EVENT_PAY_SUCCESS = 1015;
    public static final int EVENT_READER_STYLE_CHANGED = 1016;
    public static final int EVENT_READ_TIME_EXCHANGE = 1018;
    public static final int EVENT_RECHARGE_SUCCESS = 1019;
    public static final int EVENT_REFRESH_USER_CENTER = 1020;
    public static final int EVENT_RELOAD_CURRENT_GROUP = 1021;
    public static final int EVENT_RELOAD_SHELF = 1022;
    public static final int EVENT_RELOAD_UPDATE_FLAG = 1023;
    public static final int EVENT_SELECT_TAB = 1024;
    public static final int EVENT_SHELF_REFRESH = 1025;
    public static final int EVENT_SIGN_RESET = 1026;
    public static final int EVENT_SKIN_CHANGED = 1027;
    public static final int EVENT_SYNC_IF_STALE = 1028;
    public static final int EVENT_SYNC_USER_GOLD = 1029;
    public static final int EVENT_THEME_CHANGED = 1030;
    public static final int EVENT_UNREAD_MESSAGE = 1031;
    public static final int EVENT_UPLOAD_COUNT_CHANGED = 1032;
    public static final int EVENT_USER_CENTER = 1033;
    /**
     * Posted by WifiUploadService with the string extras started and url.
     */
    public static final int EVENT_WIFI_SERVICE = 1034;

    /** 事件 id：其值被隐藏，这里只是占位。 */
    public static final int ae = -1;

    // Handler 消息 what
    public static final int MSG_APPLY_SETTINGS = 2001;
    /**
     * Message ids sit in their own range, from 2001, apart from the event ids that start at 1001.
     */
    public static final int MSG_DAILY_TASKS = 2002;
    public static final int MSG_HIDE_LOADING = 2003;
    public static final int MSG_JUMP = 2004;
    public static final int MSG_LOADING_TIMEOUT = 2005;
    public static final int MSG_PROGRESS = 2006;
    public static final int MSG_TTS_TIMER_END = 2007;
    public static final int MSG_TTS_TIMER_TICK = 2008;
    public static final int MSG_UPDATE_PROGRESS_LAYOUT = 2009;
    public static final int WHAT_CHECK_TTS = 2010;
    public static final int WHAT_CLOSE_DIALOG = 2011;
    public static final int WHAT_HIDE_CHAPTER_LAYOUT = 2012;
    public static final int WHAT_SHOW_CHAPTER_LAYOUT = 2013;
    public static final int WHAT_TEL_CHANGED = 2014;
    public static final int WHAT_TIMER_FINISHED = 2015;
    public static final int WHAT_TIMER_TICK = 2016;
    public static final int WHAT_UPDATE_TIME = 2017;

    /**
     * Preference keys; renaming one leaves values already stored under the old key unread.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_READER_STYLE = "reader_style";
    private static final String KEY_BRIGHTNESS = "brightness_alpha";
    private static final String KEY_TTS_SPEED = "tts_speed";

    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates over
     * getListeners.
     */
    private static final List<MessageSendListener> listeners = new CopyOnWriteArrayList<MessageSendListener>();

    public static SharedPreferences getPrefs() {
        // Fetches the preferences through the application instance on each call; MODE_PRIVATE
        // keeps the file to this app.
        return SupperApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 版本号：其值被隐藏，这里只是占位。 */
    public static String d() {
        return "";
    }

    /** 本机的随机标识，首次使用时生成并保存 */
    public static synchronized String getDeviceId() {
        SharedPreferences sp = getPrefs();
        String id = sp.getString(KEY_DEVICE_ID, null);
        // A stored empty value is treated as missing and replaced; the method is synchronized so
        // two first calls cannot store two different ids.
        if (id == null || id.length() == 0) {
            // A UUID with its dashes removed: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, but later reads in this process already see the new
            // value.
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * This getter and the next three all return the same value from getDeviceId.
     */
    public static String getMachineId() {
        return getDeviceId();
    }

    public static String getIdfa() {
        return getDeviceId();
    }

    public static String getUtdid() {
        return getDeviceId();
    }

    public static String getImei() {
        return getDeviceId();
    }

    public static String getImsi() {
        return "";
    }

    public static String getMacAddress() {
        return "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Any lookup failure returns null, and callers then use their fallback values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to 1.0 when the package info or its versionName is missing.
        return info != null && info.versionName != null ? info.versionName : "1.0";
    }

    public static String getVersionName() {
        return getVersionName(SupperApplication.getInstance());
    }

    public static String getVersionCode() {
        PackageInfo info = packageInfo(SupperApplication.getInstance());
        // The versionCode as text, so 42 becomes "42"; gives "1" when the package info is missing.
        return String.valueOf(info != null ? info.versionCode : 1);
    }

    /** 当前的偏好设置(JSON)，由 UserManager.saveSetting 保存 */
    public static String getCurrentSetting() {
        // Built by string concatenation, so a hobby of 2 gives {"hobby":2}.
        return "{\"hobby\":" + UserManager.getHobby() + "}";
    }

    public static void saveReaderStyle(ReaderStyle style, Context context) {
        // A null style is ignored, and any style already stored stays in place.
        if (style == null) {
            return;
        }
        // Saved as Gson JSON under reader_style, in the same file getPrefs uses but reached
        // through the given context.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_READER_STYLE, new Gson().toJson(style)).apply();
    }

    public static float getBrightnessAlpha() {
        // 0 until a value has been set.
        return getPrefs().getFloat(KEY_BRIGHTNESS, 0f);
    }

    public static void setBrightnessAlpha(float alpha) {
        getPrefs().edit().putFloat(KEY_BRIGHTNESS, alpha).apply();
    }

    public static int getTtsSpeed() {
        // 50 until a speed has been set.
        return getPrefs().getInt(KEY_TTS_SPEED, 50);
    }

    public static void setTtsSpeed(int speed) {
        getPrefs().edit().putInt(KEY_TTS_SPEED, speed).apply();
    }

    public static void registerListener(MessageSendListener listener) {
        // Null listeners and ones already present (compared with equals) are ignored, so each
        // listener appears at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(MessageSendListener listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    public static List<MessageSendListener> getListeners() {
        // Returns the live list, not a copy, so changes made through it change who is registered.
        return listeners;
    }
}
