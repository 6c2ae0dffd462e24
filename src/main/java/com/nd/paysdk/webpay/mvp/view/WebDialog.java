/*
 * Hosts the payment page in a WebView and reports its outcome. onCreate wires the views, the
 * ndpaysdk JavaScript bridge and both web clients, and the presenter stores the outcome through
 * showResult. The close button, the cancel prompt, the page's closeDialog call and window.close()
 * all end in finishPayment, which tears down the WebView, dismisses the dialog and reports the
 * stored result to InnerPay.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.r.SdkR$id;
import com.nd.paysdk.core.r.SdkR$layout;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.webpay.mvp.contract.PayResultView;
import com.nd.paysdk.webpay.mvp.presenter.WebPayPresenter;

public class WebDialog extends BaseDialog implements View.OnClickListener,
        PayResultView {
    private static final String TAG = "WebDialog";

    private String url;

    private WebView webView;
    private ProgressBar progressBar;

    private View errorLayout;
    private TextView errorText;
    private View reloadButton;

    private View closeButton;
    private TextView titleView;


    /**
     * Built during field initialization, before the constructor body sets resultMessage.
     */
    WebPayPresenter presenter = new WebPayPresenter(this);

    public WebDialog(Context context) {
        super(context);
        resultMessage = context.getString(SdkR$string.nd_pay_result_cancel);
    }

    /**
     * The presenter always sees the URL, but the page loads only after onCreate has found the
     * WebView; earlier calls load nothing.
     */
    public final void loadUrl(String url) {
        presenter.setUrlParams(url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkR$layout.nd_pay_web_dialog);

        Window window = getWindow();
        if (window != null) {
            // Keeps the keyboard hidden at first and resizes the layout when it opens, instead of
            // covering the page.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        closeButton = findViewById(SdkR$id.nd_pay_dialog_close);
        titleView = (TextView) findViewById(SdkR$id.nd_pay_dialog_title);
        webView = (WebView) findViewById(SdkR$id.nd_pay_webview);
        progressBar = (ProgressBar) findViewById(SdkR$id.nd_pay_dialog_loading);

        errorLayout = findViewById(SdkR$id.nd_pay_layout_webview_error);
        errorText = (TextView) findViewById(SdkR$id.nd_pay_tv_webview_error);
        reloadButton = findViewById(SdkR$id.nd_pay_btn_webview_reload);


        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the ndpaysdk bridge to be reachable; the third-party cookie
        // call exists only from Lollipop on, hence the version check.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.addJavascriptInterface(new DialogJsBridge(this), "ndpaysdk");

        webView.requestFocusFromTouch();
        webView.setWebViewClient(new DialogWebViewClient(this));
        webView.setWebChromeClient(new DialogChromeClient(this));

        closeButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        if (!(TextUtils.isEmpty(url))) {
            titleView.setText(url);
        }
    }

    @Override
    public void onClick(View v) {
        // After a successful result the close button exits at once; otherwise the user must
        // confirm, and the negative button only closes the prompt.
        if (v.getId() == SdkR$id.nd_pay_dialog_close) {
            if (payState == PayState.Success) {
                finishPayment();
                return;
            }
            new AlertDialog.Builder(getContext()).setMessage(SdkR$string.nd_pay_cancel_pay_tips)
                .setPositiveButton(SdkR$string.nd_pay_ok, new CancelPayListener(this))
                .setNegativeButton(SdkR$string.nd_pay_cancel, null).show();
        } else if (v.getId() == SdkR$id.nd_pay_btn_webview_reload) {
            errorLayout.setVisibility(View.GONE);// 隐藏ErrorLayout
            // A new failure shows the layout again through showError.
            webView.reload();
        }
    }

    public final void showError(int errorCode, String errorMessage) {
        errorLayout.setVisibility(View.VISIBLE);
        // With no network a fixed message replaces the details; otherwise the text is
        // code#message, e.g. -2 with "host lookup" gives "-2#host lookup".
        if (!WebPayPresenter.isNetworkAvailable(getContext())) {
            errorText.setText(SdkR$string.nd_pay_network_disabled);
        } else {
            errorText.setText(errorCode + "#" + errorMessage);
        }
    }

    public final void finishPayment() {
        // webView is null until onCreate runs; the reported values are the last showResult
        // arguments or the initial cancel state.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        dismiss();
        InnerPay.onComplete(payState, resultCode, resultMessage);
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private int resultCode;
    /**
     * Defaults to Cancel, with resultCode 0, so closing before any result reports a cancellation.
     */
    private PayState payState = PayState.Cancel;
    private String resultMessage;

    @Override
    public final void showResult(PayState payState, int resultCode, String resultMessage) {
        // Only stores the outcome; nothing is reported until finishPayment, and a Success state
        // lets the close button skip the prompt.
        this.payState = payState;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
