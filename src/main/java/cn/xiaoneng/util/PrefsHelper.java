/*
 * Wraps one private SharedPreferences file. Each write gets its own editor and a synchronous
 * commit, and reads fall back to fixed or caller-given defaults.
 */
package cn.xiaoneng.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    SharedPreferences prefs = null;
    Context context;
    SharedPreferences.Editor editor;

    /**
     * A null context leaves prefs null. The getters with null checks then return defaults, but the
     * put methods and getInt use prefs directly and need a real context.
     */
    public PrefsHelper(Context context, String fileName) {
        this.context = context;
        if (this.context == null)
            return;
        prefs = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putString(String key, String value) {
        // commit blocks until the value is written, so these calls wait on storage.
        editor = prefs.edit();
        // A null value is stored as "". Reading it back through getStringOrDefault therefore
        // returns "", not the default.
        editor.putString(key, value == null ? "" : value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getStringOrDefault(String key, String defValue) {
        if (prefs == null)
            return defValue;
        return prefs.getString(key, defValue);
    }

    public String getString(String key) {
        if (prefs == null)
            return "";
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        if (prefs == null)
            return false;
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        // Without a backing file this returns false, not defaultValue.
        if (prefs == null)
            return false;
        return prefs.getBoolean(key, defaultValue);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        if (prefs == null)
            return defaultValue;
        return prefs.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
