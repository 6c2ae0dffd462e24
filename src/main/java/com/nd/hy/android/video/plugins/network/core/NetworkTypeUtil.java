/*
 * Maps the active connection onto NetworkType: no service, no active network or a network not
 * connected gives TypeNotConnect, wifi gives TypeWifi, and any other connected type counts as
 * TypeMobile.
 */
package com.nd.hy.android.video.plugins.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the current network type.
 */
public class NetworkTypeUtil {

    /**
     * Protected rather than private so NetworkUtils can extend this class.
     */
    protected NetworkTypeUtil() {
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TypeNotConnect;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.TypeWifi : NetworkType.TypeMobile;
    }
}
