/*
 * Lets the presenter fetch a context and display a payment outcome.
 */
package com.nd.paysdk.webpay.mvp.contract;

import android.content.Context;

import com.nd.paysdk.model.PayState;

public interface PayResultView {
    Context getContext();

    void showResult(PayState state, int code, String message);
}
