package com.nd.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.paysdk.model.ChargeData;

/**
 * One payment channel (WeChat, web page, ...). A channel reports its outcome through
 * InnerPay.onComplete.
 */
public interface IPayment {
    void setPayEnvironment(int payEnvironment);

    boolean isSupported(Context context, String channel);

    void doPay(Context context, ChargeData chargeData);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy();
}
