/*
 * Static helpers for network diagnosis. They time a DNS lookup, check for an active connection,
 * read the Wi-Fi address and gateway from the system, and find an IPv4 interface address. The
 * address helpers return an empty string when the system service or data is missing, and
 * getDomainIp stores a null address array when the lookup fails. The two Wi-Fi helpers share
 * intToIp to turn the platform's packed int into dotted text.
 */
package com.nd.sdp.plutodiagnose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NetUtil {

    /**
     * Resolves a domain: "remoteInet" the addresses (null when the lookup failed) and "useTime"
     * the time it took in ms, as text.
     */
    public static Map<String, Object> getDomainIp(String domain) {
        Map<String, Object> map = new HashMap<>();
        // The timer wraps the lookup whether it succeeds or fails, so useTime is always filled.
        long start = System.currentTimeMillis();
        InetAddress[] remoteInet = null;
        try {
            remoteInet = InetAddress.getAllByName(domain);
        } catch (UnknownHostException | SecurityException e) {
            remoteInet = null;
        }
        // Stored as a String, not a number, so callers have to parse it.
        map.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        map.put("remoteInet", remoteInet);
        return map;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The Wi-Fi address as dotted text. */
    public static String getLocalIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? "" : intToIp(info.getIpAddress());
    }

    /** The first non-loopback IPv4 address of any interface (mobile data). */
    public static String getLocalIpBy3G() {
        try {
            // Any interface qualifies, Wi-Fi included, so the result is the first match in the
            // order the system lists interfaces. Any exception, such as a null interface list
            // reaching Collections.list, falls through to the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The Wi-Fi gateway from DHCP. */
    public static String pingGateWayInWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        // Reads only the gateway field of the DHCP data, then formats it like the Wi-Fi address.
        return dhcp == null ? "" : intToIp(dhcp.gateway);
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
