package com.nd.hy.android.video.plugins.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network: wifi, mobile or none.
 */
public class NetworkTypeUtil {

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TypeNotConnect;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.TypeWifi : NetworkType.TypeMobile;
    }
}
