package com.nd.sdp.networkmonitor.urlconnection;

import java.net.URLConnection;

/**
 * Entry for code that opens URL connections: it hands back the connection to use, which the HTTP
 * monitor wraps when it records URLConnection traffic.
 */
public class UrlConnectionDelegate {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
