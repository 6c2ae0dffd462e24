/*
 * A thin wrapper over one private SharedPreferences file, named smartcan_shared_preferences unless
 * the caller picks a name. Each getter reads one key with a default, and each put or remove edits
 * one key and writes it out.
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Reads and writes the framework's shared preferences file. */
public class SharedPreferencesUtil {

    private static final String DEFAULT_NAME = "smartcan_shared_preferences";

    /**
     * Fetched once in the constructor; every method of an instance works on this one file.
     */
    private final SharedPreferences mSp;

    public SharedPreferencesUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SharedPreferencesUtil(Context context, String name) {
        // context must be non-null; instances built with the same name share the same preferences
        // file.
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Gives null when the key is absent.
        return mSp.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread until the write
        // finishes.
        mSp.edit().putString(key, value).commit();
    }

    public void applyPutString(String key, String value) {
        // apply updates memory at once, so getString sees the value immediately, and writes it to
        // disk in the background.
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // If the key holds a value of another type, the platform getter throws ClassCastException.
        return mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public Map<String, ?> getAll() {
        return mSp.getAll();
    }

    public boolean contains(String key) {
        return mSp.contains(key);
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }
}
