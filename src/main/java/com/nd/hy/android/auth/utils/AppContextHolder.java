/*
 * Process-wide holder for the application Context. getContext throws until setContext has run, and
 * setContext keeps the application context rather than the argument itself.
 */
package com.nd.hy.android.auth.utils;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("AucContextUtils has no init");
        }
        return context;
    }

    public static void setContext(Context context){
        AppContextHolder.context = context.getApplicationContext();
    }
}
