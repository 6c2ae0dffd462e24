package com.torsavio.smartbaseutils.net.network.constants;

/**
 * Connectivity states that the receivers resolve and post.
 */
public enum ConnectivityStatus {
    UNKNOWN,
    OFFLINE,
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_INTERNET,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED
}
