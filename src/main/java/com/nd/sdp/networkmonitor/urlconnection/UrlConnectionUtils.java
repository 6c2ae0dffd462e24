/*
 * Static helpers that fill a NetworkRecord from an HttpURLConnection at two points. inspectFirst
 * runs when the wrapper is built and stamps call, request, timestamp, DNS and response-header
 * start times plus the URL. inspectAndInstrumentResponse runs once a response is reachable and
 * copies URL, host, network type, content length and status. injectHeaders adds three trace
 * headers unless the first one is already present.
 */
package com.nd.sdp.networkmonitor.urlconnection;

import android.text.TextUtils;

import com.nd.apm.ApmLogger;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.net.HttpURLConnection;

public class UrlConnectionUtils {

    public static void inspectFirst(NetworkRecord nr, HttpURLConnection urlConnection) {
        long now = System.currentTimeMillis();
        // Call start, request start and timestamp share one reading, so they are equal.
        nr.setCallStart(now);
        nr.getFirstIndex().setRequestStart(now);
        nr.setTimestamp(now);
        calculateDns(nr, urlConnection);
        long now2 = System.currentTimeMillis();
        // The response-header start is stamped after calculateDns returns, with a second clock
        // reading.
        nr.getFirstIndex().setResponseHeaderStart(now2);
        nr.addStack("UrlConnection");
        nr.setUrl(urlConnection != null ? urlConnection.getURL().toString() : "");
    }

    // Only brackets reading the host from the URL; no actual resolution is timed.
    private static void calculateDns(NetworkRecord networkRecord, HttpURLConnection connection) {
        networkRecord.getFirstIndex().setDnsStart(System.currentTimeMillis());

        String host = connection.getURL().getHost();

        networkRecord.getFirstIndex().setDnsEnd(System.currentTimeMillis());
    }

    /***
     * 埋入离心header
     * @param urlConnection
     */
    public static void injectHeaders(HttpURLConnection urlConnection) {
        // Only the first header is checked: if it is already set, none of the three are touched,
        // so an already tagged connection keeps its IDs. TextUtils.isEmpty treats both null and ""
        // as missing.
        if (TextUtils.isEmpty(urlConnection.getRequestProperty("Pinpoint-ProxyApp"))) {
            urlConnection.setRequestProperty("Pinpoint-ProxyApp", NetworkCommon.getAppName());
            urlConnection.setRequestProperty("Pinpoint-TraceID", Utils.getPinpoint_TraceID());
            urlConnection.setRequestProperty("Pinpoint-SpanID", Utils.getPinpoint_SpanID());
        }

    }

    /**
     * Catches Throwable, so a failure here only logs. Fields set before the failing step stay in
     * the record; for example, an IOException from getResponseCode leaves URL, host, network type
     * and length set but the status unchanged.
     */
    public static void inspectAndInstrumentResponse(NetworkRecord nr, HttpURLConnection urlConnection) {
        try {
            String url = urlConnection.getURL().toString();
            nr.setUrl(url);
            nr.getFirstIndex().setUrl(url);
            nr.setHostname(urlConnection.getURL().getHost());
            nr.setNetwork_type(NetworkCommon.getNetworkType(ApmHttpNetworkMonitorPlugin.getContext()));
            int length = urlConnection.getContentLength();
            // A -1 length (unknown) leaves any earlier receive size in place.
            if (length >= 0) {
                nr.setRcvSize(length);
            }
            nr.setStatus_code(urlConnection.getResponseCode());
        } catch (Throwable e) {
            ApmLogger.logError("inspectAndInstrumentResponse error -> " + (e != null ? e.getMessage() : ""));
        }
    }

}
