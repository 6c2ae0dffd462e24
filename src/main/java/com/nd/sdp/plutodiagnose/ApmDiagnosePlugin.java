package com.nd.sdp.plutodiagnose;

/**
 * Diagnose settings shared with the network monitor: the public (internet) IP that the IP probe
 * found last.
 */
public class ApmDiagnosePlugin {
    private static volatile String sOpenIP = "";

    public static String getOpenIP() {
        return sOpenIP;
    }

    public static void setOpenIP(String openIP) {
        sOpenIP = openIP == null ? "" : openIP;
    }
}
