package com.nd.sdp.networkmonitor.base;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;

/**
 * A part of the network monitor that the NetworkLoader starts with the APM config and tells about
 * the device's public IP whenever the IP probe finds it.
 */
public interface INetworkMonitorPlugin {
    void onCreate(Context context, PlutoApmConfig config);

    void onIpChange(String openIP);
}
