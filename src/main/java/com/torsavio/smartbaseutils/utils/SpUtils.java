/*
 * Stores and reads key-value pairs in the private "share_data" SharedPreferences file. put picks
 * the editor method from the value's runtime type and saves with apply. get picks the getter from
 * the type of the default, so a reader must pass a default of the same type the value was stored
 * with.
 */
package com.torsavio.smartbaseutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in one SharedPreferences file; the stored type follows the value's type. */
public class SpUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so null becomes
            // "null" and a Double can be read back only as a String.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting a result.
        editor.apply();
    }

    /** Reads key with the type of defaultObject; defaultObject when absent. */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of any other type, returns null without reading the key.
        return null;
    }
}
