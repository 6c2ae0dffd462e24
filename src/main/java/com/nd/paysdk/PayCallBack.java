package com.nd.paysdk;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * Result of Pay.doPay: the charge it was for (null when the charge data could not be read), the
 * state, a code (0 or a negative error code) and a message.
 */
public interface PayCallBack {
    void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg);
}
