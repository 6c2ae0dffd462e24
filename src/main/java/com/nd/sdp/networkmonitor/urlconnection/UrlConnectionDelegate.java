package com.nd.sdp.networkmonitor.urlconnection;

import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Entry for code that opens URL connections: it hands back the connection to use. While the
 * HttpURLConnection monitor is on, HTTP(S) connections come back wrapped so that their traffic is
 * recorded; other connections come back as they are.
 */
public class UrlConnectionDelegate {

    public static URLConnection openConnection(URLConnection connection) {
        if (!ApmHttpNetworkMonitorPlugin.isUrlConnectionEnable()) {
            return connection;
        }
        if (connection instanceof HttpsURLConnection) {
            return new HttpsURLConnectionExtension((HttpsURLConnection) connection);
        }
        if (connection instanceof HttpURLConnection) {
            return new HttpURLConnectionExtension((HttpURLConnection) connection);
        }
        return connection;
    }
}
