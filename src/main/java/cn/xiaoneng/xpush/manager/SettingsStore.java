package cn.xiaoneng.xpush.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept in the shared preferences "xpushsettings": notification options and the
 * per-site push server addresses.
 */
public final class SettingsStore {

    private static final String NAME = "xpushsettings";

    private SettingsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** A site's stored push addresses ("xpushim@@xpushthirdpush"), or defValue. */
    public static String load(Context context, String siteId, String defValue) {
        return getString(context, "site_" + siteId, defValue);
    }

    public static void save(Context context, String siteId, String value) {
        putString(context, "site_" + siteId, value);
    }
}
