package com.nd.sdp.networkmonitor;

import android.content.Context;
import android.net.Uri;

import com.nd.apm.ApmLogger;
import com.nd.apm.utils.AppInfo2;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.collect.SaveInDatabaseThread;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Shared steps of the OkHttp, HttpURLConnection and HttpClient hooks.
 */
public class NetworkCommon {

    /** Hands a finished record to the shared executor, which stores it in the monitor database. */
    public static void save(NetworkRecord record) {
        if (record == null) {
            return;
        }
        SchedulerHolder.getMultiExecutor().execute(new SaveInDatabaseThread(record));
    }

    public static String getNetworkType(Context context) {
        return context != null && AppInfo2.isWifiConnected(context) ? "Wifi" : "Mobile";
    }

    /**
     * The status of a failed request: a response code already received stays; otherwise the
     * failure kind gives it (1001 unknown host, 1002 timeout, 1003 refused, 1004 TLS, 1000 others).
     */
    public static int calStatusCode(Throwable e, int current) {
        if (current > 0 && current < 1000) {
            return current;
        }
        if (e instanceof UnknownHostException) {
            return 1001;
        }
        if (e instanceof SocketTimeoutException) {
            return 1002;
        }
        if (e instanceof ConnectException) {
            return 1003;
        }
        if (e instanceof SSLException) {
            return 1004;
        }
        return 1000;
    }

    /** The Pinpoint-ProxyApp header value for this app. */
    public static String getAppName() {
        String appName = "unknown";
        try {
            Context context = ApmHttpNetworkMonitorPlugin.getContext();
            if (context != null) {
                appName = AppInfo2.getAppName(context);
            }
        } catch (Exception e) {
            ApmLogger.logVerbose("getAppName " + e.getMessage());
        }
        return Utils.getPinpoint_ProxyApp(Uri.encode(appName));
    }
}
