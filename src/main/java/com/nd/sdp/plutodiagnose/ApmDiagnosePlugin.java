package com.nd.sdp.plutodiagnose;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;
import com.nd.sdp.networkmonitor.base.INetworkMonitorPlugin;

/**
 * Diagnose settings shared with the network monitor: the public (internet) IP that the IP probe
 * found last.
 */
public class ApmDiagnosePlugin implements INetworkMonitorPlugin {
    private static volatile String sOpenIP = "";

    @Override
    public void onCreate(Context context, PlutoApmConfig config) {
    }

    @Override
    public void onIpChange(String openIP) {
        setOpenIP(openIP);
    }

    public static String getOpenIP() {
        return sOpenIP;
    }

    public static void setOpenIP(String openIP) {
        sOpenIP = openIP == null ? "" : openIP;
    }
}
