// Stand-in for ActiveAndroid (com.michaelpardo:activeandroid, not served by any registry):
// the app's storage entry point, over Android's SQLite.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private static Context context;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized void dispose() {
        context = null;
    }
}
