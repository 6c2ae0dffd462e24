/*
 * Turns the custom internet-state broadcast into status events for Wi-Fi with or without internet.
 * They are posted only while the active network is Wi-Fi.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

public final class InternetConnectionChangeReceiver extends BaseBroadcastReceiver {

    public InternetConnectionChangeReceiver(NetworkEventMonitor.BusWrapper busWrapper, Context context) {
        super(busWrapper, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")) {
            // A missing extra reads as false, which maps to WIFI_CONNECTED_HAS_NO_INTERNET.
            boolean isConnectedToInternet = intent.getBooleanExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", false);
            onInternetStateChanged(isConnectedToInternet, context);
        }
    }

    public void onInternetStateChanged(boolean isConnectedToInternet, Context context) {
        ConnectivityStatus status;
        if (isConnectedToInternet) {
            status = ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET;
        } else {
            status = ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
        }
        // The repeat check runs before the Wi-Fi check. A status dropped because the device is off
        // Wi-Fi is never stored, so the same status is posted later once Wi-Fi is active.
        if (isCurrentStatus(status)) {
            return;
        }
        // A null context skips the Wi-Fi check, and the status is posted unconditionally.
        if (context != null && !isOnWifi(context)) {
            return;
        }
        updateStatus(status);
    }


    /**
     * No active network counts as not Wi-Fi; mobile or any other type also returns false.
     */
    private boolean isOnWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {//有网络
            return info.getType() == ConnectivityManager.TYPE_WIFI;//是否是wifi
        }
        return false;
    }

}
