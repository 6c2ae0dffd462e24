/*
 * Shows the redeem rules page, bundled as an asset HTML file, in a WebView under a fixed title.
 * The back button is the only view given a click listener, and links clicked inside the page load
 * in the same WebView.
 */
package com.nd.android.lesson.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.web.helper.WebViewSettingsHelper;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;

public class RedeemedRulesActivity extends SingleActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private WebView webView;
    private String rulesUrl = "file:///android_asset/redeemed_rules.html";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redeemed_rules;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        bindViews();
        bindListeners();
        setupWebView();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        webView = (WebView) findViewById(R.id.wv_redeemed_rules);
        titleView.setText(getString(R.string.redeemed_rules));
    }

    @Override
    public void onClick(View v) {
        // Any click finishes the screen, since only the back button is registered.
        finish();
    }

    /**
     * 设置兑换规则页面的WebView
     */
    private void setupWebView() {
        WebViewSettingsHelper.create(webView)
                .addJavascriptInterface(null, "JSBridge")
                .apply()
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        webView.loadUrl(url);
                        return true;
                    }
                })
                .loadUrl(rulesUrl);
    }
}
