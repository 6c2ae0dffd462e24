/*
 * Shows QQ's OAuth authorization page in a WebView and turns the redirect it ends on into a
 * broadcast. onBaseCreate builds the authorization URL from client_id, scope and an optional
 * callback taken from the intent extras or saved state. The WebViewClient watches each navigation.
 * When one starts with the callback URL plus '?', parseCallbackUrl pulls access_token, expires_in,
 * error and error_description into fields, and closeWithResult broadcasts them and finishes.
 * Without extras, the activity treats its intent data URI as the callback itself. progressHandler
 * queues spinner show and hide requests onto the main thread.
 */
package com.hy.up91.android.edu.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.up591.android.R;

import java.util.HashMap;
import java.util.Map;

public class QQWAPLoginActivity extends SingleActivity implements View.OnClickListener, View.OnLongClickListener {

    public TextView titleView;
    public WebView webView;
    public ProgressBarCircularIndeterminate progressBar;
    public ImageButton backButton;

    private WebSettings webSettings;

    private String loginUrl;
    private String authUrlTemplate;
    /**
     * Default redirect target; a non-empty callback extra replaces it, and the URL interceptor and
     * parseCallbackUrl both compare against the current value.
     */
    private String callbackUrl = "auth://tauth.qq.com/";
    private String responseUrl;
    private String accessToken;
    private String expiresIn;
    private String errorCode;
    private String errorDescription;

    /**
     * Built while the activity is constructed on the main thread, so messages run on the main
     * looper; what 0 hides the spinner and any other value shows it.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (progressBar != null) {
                        progressBar.hideProgress();
                    }
                    break;
                default:
                    if (progressBar != null) {
                        // showProgress can throw once the activity has finished; the exception is
                        // only logged.
                        try {
                            progressBar.showProgress();
                        }catch (Exception e){
                            Log.d("tauthdemo", "activity is finished.");
                        }
                    }
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the callback followed by a query or fragment is intercepted, and returning true
            // keeps the WebView from loading the custom scheme. Every other URL returns false so
            // the WebView loads it itself while the spinner shows.
            if (url.startsWith(callbackUrl + "?")) {
                parseCallbackUrl(url);
                progressHandler.sendEmptyMessage(0);
                closeWithResult();
                return true;
            } else {
                progressHandler.sendEmptyMessage(1);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressHandler.sendEmptyMessage(1);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressHandler.sendEmptyMessage(0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            progressHandler.sendEmptyMessage(0);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qq_wap_login;
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onBaseCreate(Bundle savedInstanceState) {

        initViews();

        authUrlTemplate = "https://graph.qq.com/oauth2.0/show?which=Login&display=pc&client_id=%s&scope=%s&response_type=token&redirect_uri=%s";
        Bundle data = null;
        // Saved state takes priority over the launch extras, and onSaveInstanceState copies those
        // extras into it so a recreated activity rebuilds the same URL.
        if (savedInstanceState != null) {
            data = savedInstanceState;
        } else {
            data = getIntent().getExtras();
        }

        backButton.setOnClickListener(this);

        if (data != null) {
            String clientId = data.getString("client_id");
            String scope = data.getString("scope");

            String callback = data.getString("callback");
            if (callback != null && !callback.equals("")) {
                callbackUrl = callback;
            }

            // Each %s takes one value in order; a missing client_id or scope is formatted as the
            // text null.
            loginUrl = String.format(authUrlTemplate, clientId, scope, callbackUrl);
        } else {
            try {
                // getData() is null when neither extras nor a URI were given; the resulting
                // exception is caught and printed.
                loginUrl = getIntent().getData().toString();
                parseCallbackUrl(loginUrl);
                sendResultBroadcast();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        titleView.setText("QQ登录");

        webSettings = webView.getSettings();
        // The login page runs with JavaScript and may ask for new windows; webChromeClient passes
        // such requests to the default handling.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(webChromeClient);

        progressBar.showProgress();

        // a callback URL carries the access token, so only the built login URL is logged
        Log.d(QQWAPLoginActivity.class.getSimpleName(), data != null ? loginUrl : "login callback received");
        webView.loadUrl(loginUrl);
        webView.requestFocus();
    }

    private void initViews() {
        titleView=(TextView)findView(R.id.tv_header_title);
        webView=(WebView)findView(R.id.qq_wap_login);
        progressBar=(ProgressBarCircularIndeterminate)findView(R.id.pb_loading);
        backButton=(ImageButton)findView(R.id.ib_left);
    }

    private void parseCallbackUrl(String url) {
        responseUrl = url;
        String parameterPair;
        // Token replies put the parameters after '#': callback +
        // "?#access_token=a&expires_in=3600" yields "access_token=a&expires_in=3600". Otherwise
        // everything after the first '?' is used, as in "?error=x&error_description=y".
        if (url.startsWith(callbackUrl + "?#")) {
            parameterPair = url.substring(url.indexOf('#') + 1);
        } else {
            parameterPair = url.substring(url.indexOf('?') + 1);
        }

        String[] parameterPairs = parameterPair.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < parameterPairs.length; i++) {
            // A limit of 2 keeps any '=' inside a value. A pair without '=' maps to an empty
            // string, and a repeated key keeps its last value.
            String[] paramPair = parameterPairs[i].split("=", 2);
            map.put(paramPair[0], paramPair.length > 1 ? paramPair[1] : "");
        }

        // Keys absent from the URL leave the field null, and that null is what gets broadcast.
        accessToken = map.get("access_token");
        expiresIn = map.get("expires_in");
        errorCode = map.get("error");
        errorDescription = map.get("error_description");
    }

    private void closeWithResult() {
        sendResultBroadcast();
        finish();
    }

    private void sendResultBroadcast() {
        Intent intent = new Intent("com.91up.auth.BROWSER");
        // setPackage limits delivery to receivers in this app; QQAuthHelper.onReceive reads the
        // same three extra names.
        intent.setPackage(getPackageName());
        intent.putExtra("access_token", accessToken);
        intent.putExtra("error", errorCode);
        intent.putExtra("error_description", errorDescription);
        sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so a click closes the page without
        // sending any broadcast.
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
