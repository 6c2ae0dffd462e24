/*
 * Classifies the current connection as WiFi, mobile or none by asking ConnectivityManager for the
 * state of each network type.
 */
package com.nd.log.logreport.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.log.logreport.model.NetworkType;

public class NetworkTypeResolver {
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo is treated as DISCONNECTED, so the checks below never dereference it.
        NetworkInfo.State wifi = wifiNetInfo == null ? NetworkInfo.State.DISCONNECTED : wifiNetInfo.getState();
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobNetInfo == null ? NetworkInfo.State.DISCONNECTED : mobNetInfo.getState();

        // WiFi is tested first, so when WiFi and mobile both report CONNECTED the result is
        // TypeWifi; any other state, such as CONNECTING, falls through.
        if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
            return NetworkType.TypeWifi;
        }
        if (mobile != null && NetworkInfo.State.CONNECTED == mobile) {
            return NetworkType.TypeMobile;
        }
        return NetworkType.TypeNotConnect;
    }
}
