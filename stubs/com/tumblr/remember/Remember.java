/*
 * Stand-in for the Remember preferences library (com.tumblr:remember, not served by the registry):
 * the calls the common UI kit makes, over one SharedPreferences file named at init.
 */
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public final class Remember {

    private static SharedPreferences prefs;

    private Remember() {
    }

    public static synchronized void init(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int fallback) {
        return prefs.getInt(key, fallback);
    }
}
