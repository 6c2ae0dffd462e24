package com.torsavio.smartbaseutils.net.network;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Asks the Wi-Fi service to reconnect to the current access point.
 */
public final class WifiReconnector {

    private final Context context;

    public WifiReconnector(Context context) {
        this.context = context;
    }

    public void onWifiConnected() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            wifi.reconnect();
        }
    }
}
