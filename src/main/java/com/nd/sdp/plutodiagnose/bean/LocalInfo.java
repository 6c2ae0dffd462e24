/*
 * Captures a snapshot of app, device and network details once, in the constructor, and exposes it
 * through getters and a text report from toString. The constructor reads app and OS facts from
 * AppInfo2, then checks connectivity through NetUtil. Only when connected does it ask
 * ApmDiagnosePlugin for the public IP, NetUtil for the local IP and gateway, and DnsUtil for the
 * DNS servers. Nothing is refreshed later, so seeing a changed network takes a new LocalInfo.
 */
package com.nd.sdp.plutodiagnose.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.apm.utils.AppInfo2;
import com.nd.sdp.plutodiagnose.ApmDiagnosePlugin;
import com.nd.sdp.plutodiagnose.utils.DnsUtil;
import com.nd.sdp.plutodiagnose.utils.NetUtil;

public class LocalInfo {

    private String appName;
    private String appVersionName;
    private String appVersion;
    private String packageName;
    private String sdkVersion;
    private String systemVersion;
    private boolean isNetConnected;
    private String localIp;
    private String gateWay;
    private String internetIP;
    private String[] dns;
    private String netType;
    private String deviceID;

    public LocalInfo(Context ctx) {
        try {
            appName = AppInfo2.getAppName(ctx);
        } catch (PackageManager.NameNotFoundException e) {
            // If the name lookup fails, appName stays null and the remaining fields are still
            // filled.
            e.printStackTrace();
        }
        packageName = AppInfo2.getPackageName(ctx);
        appVersionName = AppInfo2.getVersionName(ctx);
        appVersion = AppInfo2.getVersionCode(ctx);
        sdkVersion = AppInfo2.getSdkVersion();
        // deviceID holds whatever AppInfo2.getChannel returns.
        deviceID = AppInfo2.getChannel(ctx);
        systemVersion = AppInfo2.getOsVersion();

        if (NetUtil.isNetworkConnected(ctx)) {
            isNetConnected = true;
        } else {
            isNetConnected = false;
        }
        // Set even when offline: anything other than a Wi-Fi connection, including no network at
        // all, is reported as "MOBILE".
        netType = AppInfo2.isWifiConnected(ctx) ? "WIFI" : "MOBILE";

        if(isNetConnected) {
            internetIP = ApmDiagnosePlugin.getOpenIP();
            localIp = netType.equals("WIFI")? NetUtil.getLocalIpAddress(ctx): NetUtil.getLocalIpBy3G();
            gateWay = netType.equals("WIFI")? NetUtil.pingGateWayInWifi(ctx): "127.0.0.1";
        } else {
            // Offline, the address fields are empty strings rather than null, which lets toString
            // drop the Internet IP line.
            internetIP = "";
            localIp = "";
            gateWay = "";
        }

        if(isNetConnected) {
            dns = DnsUtil.getDns(ctx);
        }else{
            dns = new String[]{"0.0.0.0"};
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isNetConnected() {
        return isNetConnected;
    }

    public String getNetType() {
        return netType;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getInternetIP() {
        return internetIP;
    }

    public String getGateWay() {
        return gateWay;
    }

    public String[] getDns() {
        // Covers DnsUtil.getDns returning null, so callers and toString can loop without a null
        // check.
        if(dns == null){
            return new String[0];
        }
        return dns;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Application Name : ").append(getAppName()).append("\n");
        sb.append("Application Version : ").append(getAppVersion()).append("\n");
        sb.append("Application Version Name : ").append(getAppVersionName()).append("\n");
        sb.append("Network Type : ").append(getNetType()).append("\n");
        if(!TextUtils.isEmpty(getInternetIP())) {
            sb.append("Internet IP : ").append(getInternetIP()).append("\n");
        }
        sb.append("Local IP : ").append(getLocalIp()).append("\n");
        sb.append("Local Gateway : ").append(getGateWay()).append("\n");
        sb.append("Current DNS : ").append("{");
        for (String dns : getDns()) {
            sb.append(" ").append(dns).append(" , ");
        }
        sb.append("}").append("\n\n");

        return sb.toString();
    }

}
