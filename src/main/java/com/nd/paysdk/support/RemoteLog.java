package com.nd.paysdk.support;

import com.nd.paysdk.core.log.Logger;

/**
 * Debug log of the pay SDK's web bridge; written to the SDK's log.
 */
public final class RemoteLog {
    private RemoteLog() {
    }

    public static void logDebug(String msg) {
        Logger.d("%s", msg);
    }
}
