package com.nd.paysdk.core;

import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * Holds the payment in progress and hands the channel's outcome to the caller's PayCallBack once.
 */
public final class InnerPay {
    private static ChargeInfo sChargeInfo;
    private static PayCallBack sCallBack;

    private InnerPay() {
    }

    public static synchronized void start(ChargeInfo chargeInfo, PayCallBack callBack) {
        sChargeInfo = chargeInfo;
        sCallBack = callBack;
    }

    /**
     * A second outcome for the same payment is dropped.
     */
    public static void onComplete(PayState state, int code, String msg) {
        PayCallBack callBack;
        ChargeInfo chargeInfo;
        synchronized (InnerPay.class) {
            callBack = sCallBack;
            chargeInfo = sChargeInfo;
            sCallBack = null;
            sChargeInfo = null;
        }
        if (callBack != null) {
            callBack.onComplete(chargeInfo, state, code, msg);
        }
    }
}
