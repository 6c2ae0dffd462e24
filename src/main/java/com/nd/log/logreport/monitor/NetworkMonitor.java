/*
 * A lazily created singleton; getNetwork refreshes DNS and IP before naming the current type, so
 * getDns and getIp return the values from the last refresh, whether that came from getNetwork or a
 * broadcast. start and stop register and unregister it once each, guarded by a flag. The carrier
 * is read fresh from TelephonyManager on every call.
 */
package com.nd.log.logreport.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.telephony.TelephonyManager;

import com.nd.log.logreport.util.NetworkTypeResolver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network details for log reports: type, carrier, DNS servers of the active network and the
 * local IPv4 address; the DNS and IP are read again on every connectivity change while started.
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static NetworkMonitor instance;

    /**
     * Both are null until the first refresh; a step that fails keeps that field's previous value.
     */
    private String dns;
    private String ip;
    private boolean registered;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    private NetworkMonitor() {
    }

    /**
     * Refreshes DNS and IP as a side effect, so calling this first makes getDns and getIp current.
     */
    public String getNetwork(Context context) {
        refresh(context);
        return NetworkTypeResolver.getNetworkType(context).name();
    }

    public String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty string when the device has no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getDns() {
        return dns;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh(context);
    }

    private void refresh(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
            StringBuilder sb = new StringBuilder();
            // With no active network or no link properties, dns becomes an empty string.
            if (lp != null) {
                for (InetAddress address : lp.getDnsServers()) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(address.getHostAddress());
                }
            }
            dns = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The first non-loopback IPv4 address in interface order is taken; if there is none,
            // ip keeps its previous value.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(Context context) {
        if (registered) return;
        try {
            // Registered on the context given here, so stop should be called with the same
            // context; otherwise the unregister throws and is only logged.
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(Context context) {
        if (!registered) return;
        // Cleared before unregistering, so a failed unregister still counts as stopped.
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
