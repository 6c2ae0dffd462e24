package com.nd.paysdk;

/**
 * Result of Pay.initSdk.
 */
public interface CallBack {
    void callback(boolean isSuccess);
}
