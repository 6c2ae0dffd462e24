/*
 * Payment channel that hands each charge to WxPayLauncher; the other IPayment callbacks do nothing
 * here.
 */
package com.nd.paysdk.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.model.ChargeData;

public class WXPayment implements IPayment {

    @Override
    public void setPayEnvironment(int env) {

    }

    @Override
    public void doPay(Context activity, ChargeData data) {
        WxPayLauncher.launchPay(activity,data);
    }

    @Override
    public boolean isSupported(Context activity, String orderInfo) {
        // Reports support regardless of order or device; WeChat presence is only checked later,
        // when launchPay runs.
        return true;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Passes the activity's intent to the WeChat API and returns the API's handled flag.
     */
    public static boolean handleResponseIntent(Activity activity){
        return WxPayLauncher.handleResponse(activity);
    }
}
