/*
 * Thin wrapper over one private SharedPreferences file. It writes booleans and ints synchronously
 * and reads them back with defaults of false and 0, so a missing key cannot be told apart from a
 * stored false or 0.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public void saveBoolean(String id, boolean value) {
        // Each write takes a fresh editor. commit() blocks until the value is on disk, so a call
        // on the main thread does file I/O there.
        editor = preferences.edit();
        editor.putBoolean(id, value);
        editor.commit();
    }

    public void saveInt(String id, int value) {
        editor = preferences.edit();
        editor.putInt(id, value);
        editor.commit();
    }

    public boolean getBoolean(String id) {
        return preferences.getBoolean(id, false);
    }

    public int getInt(String id) {
        return preferences.getInt(id, 0);
    }

}
