/*
 * Chrome client for the payment WebView: it hides the loading spinner once progress reaches 100
 * and ends the payment when the page closes its window.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DialogChromeClient extends WebChromeClient {

    final WebDialog dialog;

    DialogChromeClient(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            dialog.hideLoading();
        }
    }

    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        dialog.finishPayment();
    }
}
