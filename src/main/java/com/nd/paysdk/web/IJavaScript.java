package com.nd.paysdk.web;

/**
 * What a pay page can call on the app's JavaScript bridge.
 */
public interface IJavaScript {
    void callPay(String chargeData);

    String getSdkVersion();
}
