/*
 * Runnable that ends the bridge's WebDialog payment; DialogJsBridge posts it to the UI thread.
 */
package com.nd.paysdk.webpay.mvp.view;

final class CloseDialogTask implements Runnable {

    final DialogJsBridge bridge;

    CloseDialogTask(DialogJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        bridge.dialog.finishPayment();
    }
}
