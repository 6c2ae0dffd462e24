/*
 * Connects three broadcast receivers to one shared BusWrapper and registers or unregisters them as
 * a set. start registers the connectivity and internet receivers, then the context on the bus.
 * When wifiScanEnabled is set it also registers the signal-strength receiver and starts a Wi-Fi
 * scan. stop undoes the same steps. Each receiver keeps its own status holder, so connectivity and
 * internet states are deduplicated separately. stop must follow a matching start, because
 * unregisterReceiver throws for a receiver that isn't registered.
 */
package com.torsavio.smartbaseutils.net.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.torsavio.smartbaseutils.net.network.receiver.InternetConnectionChangeReceiver;
import com.torsavio.smartbaseutils.net.network.receiver.NetworkConnectionChangeReceiver;
import com.torsavio.smartbaseutils.net.network.receiver.WifiSignalStrengthChangeReceiver;

public final class NetworkEventMonitor {

    /**
     * A null argument throws IllegalArgumentException rather than NullPointerException. The
     * receivers are built once here and reused across every start and stop cycle.
     */
    public NetworkEventMonitor(Context context, BusWrapper busWrapper) {
        checkNotNull(context, "context == null");
        checkNotNull(busWrapper, "busWrapper == null");
        this.context = context;
        this.busWrapper = busWrapper;
        this.networkReceiver = new NetworkConnectionChangeReceiver(busWrapper, context, new WifiReconnector(context));
        this.internetReceiver = new InternetConnectionChangeReceiver(busWrapper, context);
        this.wifiSignalReceiver = new WifiSignalStrengthChangeReceiver(busWrapper, context);
    }

    private BusWrapper busWrapper;
    private final Context context;
    private final NetworkConnectionChangeReceiver networkReceiver;
    private final InternetConnectionChangeReceiver internetReceiver;
    private final WifiSignalStrengthChangeReceiver wifiSignalReceiver;
    /**
     * Both start and stop read this flag to decide on the signal receiver, so it must not change
     * between a start and its stop.
     */
    private boolean wifiScanEnabled = false;

    public void start() {
        registerNetworkReceiver();
        registerInternetReceiver();
        if (wifiScanEnabled) {
            registerWifiSignalReceiver();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifi.startScan();
        }
        // The context joins the bus after the receivers are registered, and stop removes it from
        // the bus before unregistering them.
        busWrapper.register(context);
    }

    public void stop() {
        busWrapper.unregister(context);
        context.unregisterReceiver(networkReceiver);
        context.unregisterReceiver(internetReceiver);
        if (wifiScanEnabled) {
            context.unregisterReceiver(wifiSignalReceiver);
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        // Maximum priority places this receiver first, but only for broadcasts delivered in order.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // A null scheduler runs onReceive on the main thread.
        context.registerReceiver(networkReceiver, filter, getReceiverPermission(context), null);
    }

    private void registerInternetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        // A sender of this custom action supplies the boolean extra that
        // InternetConnectionChangeReceiver reads.
        filter.addAction("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED");
        context.registerReceiver(internetReceiver, filter, getReceiverPermission(context), null);
    }

    private void registerWifiSignalReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(wifiSignalReceiver, filter, getReceiverPermission(context), null);
    }

    private void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Event-bus abstraction: the monitor registers and unregisters the context through it, and the
     * receivers post their events through it.
     */
    public interface BusWrapper {
        void register(Object object);

        void unregister(Object object);

        void post(Object object);
    }

    // 不要求广播发送方权限
    private String getReceiverPermission(Context context) {
        return null;
    }
}
