/*
 * Positive-button handler of the cancel-payment prompt: it ends the WebDialog's payment, which
 * destroys the page and reports the stored result.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.DialogInterface;

final class CancelPayListener implements DialogInterface.OnClickListener {

    final WebDialog dialog;

    CancelPayListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.finishPayment();
    }
}
