/*
 * On every Wi-Fi signal-strength broadcast it requests a new scan and posts a
 * WifiScanRequestEvent. It keeps no status, so nothing is deduplicated.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.events.WifiScanRequestEvent;

public final class WifiSignalStrengthChangeReceiver extends BaseBroadcastReceiver {

    private Context context3;

    public WifiSignalStrengthChangeReceiver(NetworkEventMonitor.BusWrapper busWrapper, Context context) {
        super(busWrapper, context);
        this.context3 = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.startScan();
        postSignalStrength();
    }

    public void postSignalStrength() {
        // The event goes through postEvent, so it reaches the bus on the main thread even when
        // this is called from another thread.
        postEvent(new WifiScanRequestEvent(context3));
    }

}
