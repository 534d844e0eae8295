package api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store for server-sent settings (SharedPreferences "api_prefs").
 */
public class PreferenceStore {

    public static final String PREFS_NAME = "api_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    /** Prefix of the xVeri request signature: the value is hidden in the missing code; placeholder. */
    public static String getVerifyPrefix() {
        return "";
    }
}
