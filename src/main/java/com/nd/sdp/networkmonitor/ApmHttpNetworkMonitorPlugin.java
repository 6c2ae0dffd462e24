package com.nd.sdp.networkmonitor;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;
import com.nd.sdp.networkmonitor.base.INetworkMonitorPlugin;

/**
 * The HTTP monitor plugin: keeps the context, the APM config and the last public IP for the
 * OkHttp, HttpURLConnection and HttpClient hooks. Until the NetworkLoader has started it, no hook
 * records anything.
 */
public class ApmHttpNetworkMonitorPlugin implements INetworkMonitorPlugin {
    private static Context sContext;
    private static PlutoApmConfig sConfig;
    private static volatile String sOpenIP = "";

    @Override
    public void onCreate(Context context, PlutoApmConfig config) {
        sContext = context == null ? null : context.getApplicationContext();
        sConfig = config;
    }

    @Override
    public void onIpChange(String openIP) {
        sOpenIP = openIP == null ? "" : openIP;
    }

    public static Context getContext() {
        return sContext;
    }

    public static PlutoApmConfig getConfig() {
        return sConfig;
    }

    public static String getOpenIP() {
        return sOpenIP;
    }

    public static boolean isOkHttpEnable() {
        return sContext != null && sConfig != null && sConfig.isOkHttpEnable();
    }

    public static boolean isHttpClientEnable() {
        return sContext != null && sConfig != null && sConfig.isHttpClientEnable();
    }

    public static boolean isUrlConnectionEnable() {
        return sContext != null && sConfig != null && sConfig.isUrlConnectionEnable();
    }
}
