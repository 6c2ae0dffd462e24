/*
 * Navigation client for the payment WebView: it lets the presenter intercept or rewrite URLs,
 * turns load and certificate errors into the dialog's error view, and shows the spinner whenever a
 * page starts.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.paysdk.core.log.Logger;

final class DialogWebViewClient extends WebViewClient {
    final WebDialog dialog;

    DialogWebViewClient(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("shouldOverrideUrlLoading:" + url);
        // The presenter's answer is returned unchanged: true keeps the WebView from loading the
        // URL, false lets it load.
        return dialog.presenter.tryOpenAlipay(url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String
        failingUrl) {
        dialog.showError(errorCode, description);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the bad certificate so the page does not load; the error view then
        // shows the primary error code, the certificate and the URL.
        handler.cancel();
        dialog.showError(error.getPrimaryError(), "sll error:\ncertificate:" + error
            .getCertificate() + " on URL: " + error.getUrl());
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d("onPageStarted:" + url);
        String handledUrl = dialog.presenter.handleUrl(url);
        // handleUrl must not return null. An unchanged URL loads normally; a different one
        // replaces the current load, which fires onPageStarted again for the rewritten URL.
        if (handledUrl.equals(url)) {
            super.onPageStarted(view, url, favicon);
        } else {
            view.stopLoading();
            view.loadUrl(handledUrl);
        }
        dialog.showLoading();
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Logger.d("dontResend:" + dontResend.obj);
        Logger.d("resend:" + resend.obj);
    }
}
