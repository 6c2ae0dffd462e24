/*
 * Reports the current connection type, using the application context saved by init.
 */
package com.nd.cloudatlas.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfo2 {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity passed here
        // is not held.
        sContext = context.getApplicationContext();
    }

    /** "wifi", "mobile", "none" or "unknown" (before init). */
    public static String getNetworkType() {
        if (sContext == null) {
            return "unknown";
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type that is not Wi-Fi, Ethernet for example, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
