package com.nd.hy.android.video.plugins.network.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity broadcasts while registered and tells its listeners when the network type
 * changes.
 */
public class NetworkChangeMonitor {

    private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();

    public static NetworkChangeMonitor getInstance() {
        return INSTANCE;
    }

    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    private NetworkType lastType;
    private int registrations;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(NetworkTypeUtil.getNetworkType(context));
        }
    };

    private NetworkChangeMonitor() {
    }

    /** Takes the current network type as the starting point. */
    public void init(Context context) {
        lastType = NetworkTypeUtil.getNetworkType(context);
    }

    /** Starts watching (registrations are counted; the receiver is registered once). */
    public synchronized void register(Context context) {
        if (registrations++ == 0) {
            init(context);
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(Context context) {
        if (registrations > 0 && --registrations == 0) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    public synchronized void addListener(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    /** The network is now of the type; the listeners hear it when it differs from the last one. */
    public void onNetworkChanged(NetworkType type) {
        List<NetworkChangeListener> copy;
        synchronized (this) {
            if (type == lastType) {
                return;
            }
            lastType = type;
            copy = new ArrayList<>(listeners);
        }
        for (NetworkChangeListener listener : copy) {
            listener.onChange(type);
        }
    }
}
