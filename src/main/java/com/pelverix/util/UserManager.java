/*
 * Keeps the logged-in user, VIP info, server config, pay items and many small UI and reading flags
 * in the "user_manager" preferences file. Objects are stored as Gson JSON through readJson and
 * writeJson, which turn missing or unparsable values into null and a null value into a removed
 * key. The user and VIP info are also held in static fields behind synchronized accessors.
 * saveLoginUser and setVipInfo update the field and the preferences together, and saveLoginUser
 * clears the VIP info whenever the account changes. Everything else reads the preferences directly
 * on each call.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.PayItemResult;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 当前用户、VIP 信息和用户相关的本地标记，保存在 SharedPreferences 中。
 */
public class UserManager {

    public static final String PREF_NAME = "user_manager";

    private static final String KEY_USER = "login_user";
    private static final String KEY_VIP = "vip_info";
    private static final String KEY_CONFIG = "umeng_config";
    private static final String KEY_PAY_ITEMS = "pay_item_result";
    private static final String KEY_SPEAKERS = "history_speakers";
    /**
     * Upper bound for the recent-speaker list that addHistorySpeaker keeps.
     */
    private static final int MAX_SPEAKERS = 5;

    private static final Gson gson = new Gson();
    /**
     * In-memory copies filled lazily from the preferences. While nothing is stored they stay null,
     * so each getter call reads the preferences again.
     */
    private static User cachedUser;
    private static VipInfo cachedVip;

    /** 配置开关 (a12 等) */
    public static class AppConfig {
        private int a12;

        public AppConfig(int a12) {
            this.a12 = a12;
        }

        public int getA12() {
            return a12;
        }
    }

    /** 签到配置 */
    public static class SignConfig {
        private int repairGold;

        public SignConfig(int repairGold) {
            this.repairGold = repairGold;
        }

        public int getRepairGold() {
            return repairGold;
        }
    }

    private static SharedPreferences sp() {
        return SupperApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a missing key, an empty string, or JSON that Gson cannot parse into the
     * type, so callers only have to handle null.
     */
    private static <T> T readJson(String key, Class<T> type) {
        String json = sp().getString(key, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeJson(String key, Object value) {
        // A null value removes the key, so the next readJson for that key returns null.
        if (value == null) {
            sp().edit().remove(key).apply();
        } else {
            sp().edit().putString(key, gson.toJson(value)).apply();
        }
    }

    private static String today() {
        // Eight digits, year then month then day, taken in the device's default time zone. Values
        // written by markTabRead are therefore equal within one calendar day.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    // ---------------- 用户 ----------------

    public static synchronized User getCurrentUser() {
        // The cache is filled only when a user is stored. After saveLoginUser(null) it stays null,
        // and each call reads again and finds the key removed.
        if (cachedUser == null) {
            cachedUser = readJson(KEY_USER, User.class);
        }
        return cachedUser;
    }

    public static User getLoginUser() {
        return getCurrentUser();
    }

    public static User getUser() {
        return getCurrentUser();
    }

    /** 其值被隐藏，这里只是占位。 */
    public static User s() {
        return null;
    }

    /** 保存登录用户，null 表示退出登录 */
    public static synchronized void saveLoginUser(User user) {
        // Read before cachedUser is overwritten, because the comparison below needs the previous
        // account.
        User old = getCurrentUser();
        cachedUser = user;
        writeJson(KEY_USER, user);
        // the VIP info belongs to one account: logging out or in as another drops it
        if (user == null || old == null || old.getUserID() == null || !old.getUserID().equals(user.getUserID())) {
            setVipInfo(null);
        }
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public static int getUserId() {
        User user = getCurrentUser();
        if (user == null || user.getUserID() == null) {
            return 0;
        }
        try {
            // The stored ID is a string that is trimmed and then parsed. " 123 " gives 123, while
            // a non-numeric or too-large value gives 0, the same as having no user or no ID.
            return Integer.parseInt(user.getUserID().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------- VIP ----------------

    public static synchronized VipInfo getVipInfo() {
        // Same lazy pattern as the user cache: a null result is not cached, so the next call reads
        // again.
        if (cachedVip == null) {
            cachedVip = readJson(KEY_VIP, VipInfo.class);
        }
        return cachedVip;
    }

    public static synchronized void setVipInfo(VipInfo vipInfo) {
        // Cache and preferences change together, so passing null clears the VIP state in both.
        cachedVip = vipInfo;
        writeJson(KEY_VIP, vipInfo);
    }

    /** VIP 判断：有 VIP 信息且剩余时间大于 0 */
    public static boolean isVip() {
        VipInfo info = getVipInfo();
        // Only the stored remaining-time value is checked. Nothing here counts it down, so it
        // stays as saved until setVipInfo replaces it.
        return info != null && info.getVipFreeTime() > 0;
    }

    public static boolean isShowVipTip() {
        // True until markVipTipShown runs once; this class never sets the flag back to false.
        return !sp().getBoolean("vip_tip_shown", false);
    }

    public static void markVipTipShown() {
        sp().edit().putBoolean("vip_tip_shown", true).apply();
    }

    // ---------------- 配置 ----------------

    public static UmengAllConfig getConfig() {
        UmengAllConfig config = readJson(KEY_CONFIG, UmengAllConfig.class);
        // Never returns null: a missing or unparsable config gives a fresh default instance.
        // Nothing is cached, so each call parses the JSON again.
        return config != null ? config : new UmengAllConfig();
    }

    public static void saveConfig(UmengAllConfig config) {
        writeJson(KEY_CONFIG, config);
    }

    public static UmengAllConfig getReaderSetting() {
        return getConfig();
    }

    public static UmengAllConfig getSettings() {
        return getConfig();
    }

    public static AppConfig getAppConfig() {
        // AppConfig and SignConfig are built fresh from single int keys and default to 0 when
        // unset.
        return new AppConfig(sp().getInt("app_config_a12", 0));
    }

    public static void setAppConfigA12(int value) {
        sp().edit().putInt("app_config_a12", value).apply();
    }

    public static SignConfig getSignConfig() {
        return new SignConfig(sp().getInt("sign_repair_gold", 0));
    }

    public static void setSignRepairGold(int gold) {
        sp().edit().putInt("sign_repair_gold", gold).apply();
    }

    public static void saveSetting(String setting) {
        sp().edit().putString("current_setting", setting).apply();
    }

    public static PayItemResult getPayItemResult() {
        return readJson(KEY_PAY_ITEMS, PayItemResult.class);
    }

    public static void savePayItemResult(PayItemResult result) {
        writeJson(KEY_PAY_ITEMS, result);
    }

    // ---------------- 偏好 ----------------

    public static int getHobby() {
        return sp().getInt("hobby", 0);
    }

    public static int getHobbyId() {
        return getHobby();
    }

    public static void setHobby(int hobby) {
        // Storing a hobby also records that one was chosen. isHobbySelected therefore turns true
        // at the first setHobby, even if the value stored is 0.
        sp().edit().putInt("hobby", hobby).putBoolean("hobby_selected", true).apply();
    }

    public static boolean isHobbySelected() {
        return sp().getBoolean("hobby_selected", false);
    }

    public static String getPreferenceId() {
        return String.valueOf(getHobby());
    }

    /** 书架排序方式，没选过时为 4 最近阅读(排序标签循环的起点) */
    public static int getSortType() {
        return sp().getInt("sort_type", 4);
    }

    public static void setSortType(int sortType) {
        sp().edit().putInt("sort_type", sortType).apply();
    }

    public static int getGuideFlag(int guideId) {
        return sp().getInt("guide_flag_" + guideId, 0);
    }

    public static void setGuideFlag(int guideId, int value) {
        sp().edit().putInt("guide_flag_" + guideId, value).apply();
    }

    public static void setUserCenterGuideValue(int value) {
        sp().edit().putInt("user_center_guide", value).apply();
    }

    // ---------------- 同步/版本 ----------------

    public static long getLastBookSyncTime() {
        return sp().getLong("book_sync_time", 0L);
    }

    public static void saveBookSyncTime() {
        sp().edit().putLong("book_sync_time", System.currentTimeMillis()).apply();
    }

    public static long getLastUserSyncTime() {
        return sp().getLong("user_sync_time", 0L);
    }

    public static void saveUserSyncTime() {
        sp().edit().putLong("user_sync_time", System.currentTimeMillis()).apply();
    }

    public static int getSavedVersion() {
        // The version is stored as a float and truncated on read, so a saved 2.7 comes back as 2.
        return (int) sp().getFloat("saved_version", 0f);
    }

    public static void saveVersion(float version) {
        sp().edit().putFloat("saved_version", version).apply();
    }

    public static boolean isUpdateDismissed() {
        return sp().getBoolean("update_dismissed", false);
    }

    public static void setUpdateDismissed(boolean dismissed) {
        sp().edit().putBoolean("update_dismissed", dismissed).apply();
    }

    // ---------------- 阅读 ----------------

    public static String getLastReadBookId() {
        // The default is empty rather than null, so callers can call equals on the result
        // directly.
        return sp().getString("last_read_book", ""); // never null: the shelf compares it
    }

    public static void setLastReadBookId(String bookId) {
        sp().edit().putString("last_read_book", bookId).apply();
    }

    public static boolean isBookPrepared() {
        return sp().getBoolean("book_prepared", false);
    }

    public static void setBookPrepared(boolean prepared) {
        sp().edit().putBoolean("book_prepared", prepared).apply();
    }

    public static void setEyeModeOpen(boolean open) {
        sp().edit().putBoolean("eye_mode_open", open).apply();
    }

    public static boolean isEyeModeOpen() {
        return sp().getBoolean("eye_mode_open", false);
    }

    public static void setReadTimeExchangePending(boolean pending) {
        sp().edit().putBoolean("read_time_exchange_pending", pending).apply();
    }

    public static String getSpeaker() {
        return sp().getString("speaker", "xiaoyan");
    }

    public static void setSpeaker(String speaker) {
        sp().edit().putString("speaker", speaker).apply();
    }

    public static void setSpeechSpeed(int speed) {
        // The speed is not kept in this class's preferences; it is handed to SettingService.
        SettingService.setTtsSpeed(speed);
    }

    public static List<String> getHistorySpeakers() {
        String json = sp().getString(KEY_SPEAKERS, null);
        List<String> list = null;
        if (json != null) {
            try {
                // The TypeToken keeps the List<String> element type for Gson. A missing,
                // unparsable or JSON-null value ends as an empty list instead of null.
                list = gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        // The result is a fresh mutable list, which addHistorySpeaker edits in place before
        // writing it back.
        return list != null ? list : new ArrayList<String>();
    }

    /** 最近使用的发音人放在最前，最多保留 5 个 */
    public static void addHistorySpeaker(String speaker) {
        if (speaker == null || speaker.length() == 0) {
            return;
        }
        List<String> list = getHistorySpeakers();
        // Removing any existing copy first keeps each speaker only once. With [a,b,c,d,e], adding
        // c gives [c,a,b,d,e]; adding f gives [f,a,b,c,d] after the last entry is trimmed.
        list.remove(speaker);
        list.add(0, speaker);
        while (list.size() > MAX_SPEAKERS) {
            list.remove(list.size() - 1);
        }
        sp().edit().putString(KEY_SPEAKERS, gson.toJson(list)).apply();
    }

    public static Map<String, String> toMap(List<String> list) {
        // LinkedHashMap keeps the list order. Each text maps to itself, duplicates collapse to one
        // entry, and a null list gives an empty map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (list != null) {
            for (String s : list) {
                map.put(s, s);
            }
        }
        return map;
    }

    // ---------------- 标记 ----------------

    public static String getSignDate(String userId) {
        // Sign dates are keyed by user ID, so each account reads its own key; an unset date is the
        // empty string.
        return sp().getString("sign_date_" + userId, "");
    }

    public static void saveSignDate(String userId, String date) {
        sp().edit().putString("sign_date_" + userId, date).apply();
    }

    public static String getLastShownDate(String key) {
        return sp().getString("last_shown_" + key, "");
    }

    /** 记录某个标签今天已看过 (与 getLastShownDate 对应) */
    public static void markTabRead(String key) {
        // Stores today's eight-digit date. A caller comparing getLastShownDate with a date in the
        // same format can then tell whether the tab was seen today.
        sp().edit().putString("last_shown_" + key, today()).apply();
    }

    public static boolean hasNewTip() {
        return sp().getBoolean("new_tip", false);
    }

    public static void setHasNewTip(boolean value) {
        sp().edit().putBoolean("new_tip", value).apply();
    }

    public static boolean hasUnreadMessage() {
        return sp().getBoolean("unread_message", false);
    }

    public static void setHasUnreadMessage(boolean value) {
        sp().edit().putBoolean("unread_message", value).apply();
    }

    /** 看过的最新一条消息的时间 */
    public static String getLastMessageTime() {
        return sp().getString("last_message_time", "");
    }

    public static void setLastMessageTime(String time) {
        sp().edit().putString("last_message_time", time).apply();
    }

    public static boolean isMessageAnimPending() {
        return sp().getBoolean("message_anim_pending", false);
    }

    public static void setMessageAnimPending(boolean pending) {
        sp().edit().putBoolean("message_anim_pending", pending).apply();
    }

    public static boolean needLeftButtonAnim() {
        // Unlike the other flags here this one defaults to true, so the animation runs until
        // setLeftButtonAnim(false) is stored.
        return sp().getBoolean("left_button_anim", true);
    }

    public static void setLeftButtonAnim(boolean anim) {
        sp().edit().putBoolean("left_button_anim", anim).apply();
    }

    public static boolean isCameraSettingShown() {
        return sp().getBoolean("camera_setting_shown", false);
    }

    public static void setCameraSettingShown() {
        sp().edit().putBoolean("camera_setting_shown", true).apply();
    }

    public static boolean isMiui() {
        String manufacturer = Build.MANUFACTURER;
        // Lowercasing with Locale.US keeps locale-specific case rules out of the manufacturer
        // match.
        return manufacturer != null && manufacturer.toLowerCase(Locale.US).contains("xiaomi");
    }

    // ---------------- 短信验证码通道 ----------------

    public static void setShareSmsSdkConfig(String config) {
        sp().edit().putString("share_smssdk", config).apply();
    }

    private static boolean smsSdkOpen() {
        String cfg = sp().getString("share_smssdk", "0");
        // Only "1" or any case of "true" opens the SDK switch; unset defaults to "0", which counts
        // as closed.
        return "1".equals(cfg) || "true".equalsIgnoreCase(cfg);
    }

    /** 国内号码 (86) 走服务器，其他区号走短信 SDK */
    public static boolean isSmsSdkAreaCode(String areaCode) {
        if (areaCode == null) {
            return false;
        }
        // Surrounding spaces and every "+" are stripped. "+86" and " 86 " count as domestic and
        // return false, "+852" returns true, and "" or "+" returns false.
        String code = areaCode.trim().replace("+", "");
        return code.length() > 0 && !"86".equals(code);
    }

    public static boolean useSmsSdk(String countryCode) {
        // The SDK is used for every code when the stored switch is open; otherwise it is used only
        // for non-domestic codes.
        return smsSdkOpen() || isSmsSdkAreaCode(countryCode);
    }
}
