package com.nd.smartcan.frame.commonUpFile;

import java.util.Map;

/** How a common upload task is sent: broadcasts, mobile-network use, per-part parameters. */
public interface IUpFileStrategy {
    boolean isBroadProcess();

    boolean isNotWifiWork();

    Map<String, String> getPartMap(int uploadIndex, int totalTrunck, long totalLength, long trunckLength, long param);

    String getRequestClassName();

    boolean getCanUpFile();
}
