/*
 * Exposes closeDialog to page JavaScript as ndpaysdk; bridge calls run off the UI thread, so it
 * posts the dialog teardown there.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.webkit.JavascriptInterface;

import com.nd.paysdk.utils.ThreadUtils;

final class DialogJsBridge {
    final WebDialog dialog;

    DialogJsBridge(WebDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public final void closeDialog() {
        ThreadUtils.runOnUiThread(new CloseDialogTask(this));
    }
}
