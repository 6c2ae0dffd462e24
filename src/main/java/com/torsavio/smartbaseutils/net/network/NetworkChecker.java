/*
 * A single check decides if an upload may run: the active network must be connected and of Wi-Fi
 * type, and no service, no network or mobile data all give false.
 */
package com.torsavio.smartbaseutils.net.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Decides whether collected data may be uploaded now: only on a connected Wi-Fi network. */
public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        // The application context is kept so the checker holds no activity; the passed context is
        // the fallback when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean canUpload(Context ctx) {
        // A non-null argument overrides the stored context for this one check.
        ConnectivityManager cm = (ConnectivityManager) (ctx != null ? ctx : context)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
