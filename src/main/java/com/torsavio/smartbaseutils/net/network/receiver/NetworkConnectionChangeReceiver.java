/*
 * Maps each connectivity or Wi-Fi state broadcast to OFFLINE, WIFI_CONNECTED or MOBILE_CONNECTED
 * by querying the active network. The status is posted when it differs from the last one.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.WifiReconnector;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

public final class NetworkConnectionChangeReceiver extends BaseBroadcastReceiver {

    private final WifiReconnector reconnector;
    /**
     * When this is set, Wi-Fi connections go to the reconnector instead of being posted.
     */
    private boolean wifiOnly = false;

    public NetworkConnectionChangeReceiver(NetworkEventMonitor.BusWrapper busWrapper, Context context, WifiReconnector reconnector) {
        super(busWrapper, context);
        this.reconnector = reconnector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are ignored; the status always comes from the current
        // active network.
        ConnectivityStatus status = resolveStatus(context);
        handleStatusChange(status);
    }

    public void handleStatusChange(ConnectivityStatus status) {
        if (isCurrentStatus(status)) {
            return;
        }
        boolean isOnWifi = status == ConnectivityStatus.WIFI_CONNECTED;
        if (wifiOnly && isOnWifi) {
            // This branch neither stores nor posts the status, so the next Wi-Fi broadcast reaches
            // it again.
            reconnector.onWifiConnected();
        } else {
            updateStatus(status);
        }
    }

    /**
     * 确定联网状态
     */
    private ConnectivityStatus resolveStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return ConnectivityStatus.OFFLINE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityStatus.WIFI_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityStatus.MOBILE_CONNECTED;
        }
        // Types other than Wi-Fi and mobile, such as ethernet, are reported as OFFLINE.
        return ConnectivityStatus.OFFLINE;
    }

}
