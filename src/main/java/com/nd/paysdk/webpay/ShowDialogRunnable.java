/*
 * Runnable that builds a WebDialog on the given context, shows it, and only then loads the payment
 * URL into it.
 */
package com.nd.paysdk.webpay;

import android.content.Context;

import com.nd.paysdk.webpay.mvp.view.WebDialog;

final class ShowDialogRunnable implements Runnable {
    final WebPayment owner;
    final Context context;
    final String url;

    ShowDialogRunnable(WebPayment payment, Context context, String url) {
        owner = payment;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        WebDialog dialog = new WebDialog(context);
        dialog.show();
        dialog.loadUrl(url);
    }
}
