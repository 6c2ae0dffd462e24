/*
 * Keeps the three collector texts as string entries of one private SharedPreferences file, each
 * under its own key. A getter returns null when its key is absent. Save and clear write through
 * apply, which updates the in-memory values at once and writes to disk in the background.
 * clearOthers walks every key in the file and removes all but these three in one edit.
 */
package com.nd.cloudatlas.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * LocalStorage over the "cloud_atlas" shared preferences.
 */
public class PreferenceStorage implements LocalStorage {
    /**
     * All keys live in this single preferences file, and clearOthers treats any key here other
     * than the three below as stale.
     */
    private static final String PREFS = "cloud_atlas";
    private static final String KEY_SESSION = "session_json";
    private static final String KEY_SERVER_CONFIG = "server_config_json";
    private static final String KEY_VISUAL_CONFIG = "visual_config_json";

    private final SharedPreferences prefs;

    public PreferenceStorage(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String getSessionJson() {
        return prefs.getString(KEY_SESSION, null);
    }

    @Override
    public void saveSessionJson(String json) {
        // Putting a null value through the editor removes the key, so a later get returns null.
        prefs.edit().putString(KEY_SESSION, json).apply();
    }

    @Override
    public void clearSessionJson() {
        prefs.edit().remove(KEY_SESSION).apply();
    }

    @Override
    public String getServerConfigJson() {
        return prefs.getString(KEY_SERVER_CONFIG, null);
    }

    @Override
    public void saveServerConfigJson(String json) {
        prefs.edit().putString(KEY_SERVER_CONFIG, json).apply();
    }

    @Override
    public void clearServerConfigJson() {
        prefs.edit().remove(KEY_SERVER_CONFIG).apply();
    }

    @Override
    public String getVisualConfigJson() {
        return prefs.getString(KEY_VISUAL_CONFIG, null);
    }

    @Override
    public void saveVisualConfigJson(String json) {
        prefs.edit().putString(KEY_VISUAL_CONFIG, json).apply();
    }

    @Override
    public void clearVisualConfigJson() {
        prefs.edit().remove(KEY_VISUAL_CONFIG).apply();
    }

    @Override
    public void clearOthers() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are only staged in the editor while the loop runs, so the keys being walked do
        // not change until apply commits them all together.
        for (String key : prefs.getAll().keySet()) {
            if (!KEY_SESSION.equals(key) && !KEY_SERVER_CONFIG.equals(key) && !KEY_VISUAL_CONFIG.equals(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
