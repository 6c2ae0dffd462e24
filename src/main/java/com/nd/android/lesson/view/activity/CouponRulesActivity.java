/*
 * Shows the coupon rules, a local HTML page from the app's assets, in a WebView under a titled
 * header with a back button. onBaseCreate binds the views and wires the back button, then
 * configures the WebView through WebViewSettingsHelper and loads rulesUrl.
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

public class CouponRulesActivity extends SingleActivity implements View.OnClickListener {

    /** 左侧返回按钮 */
    private ImageButton        backButton;
    /** 顶部标题 */
    private TextView           titleView;

    /** 优惠券规则页面 */
    private WebView            rulesWebView;

    private String             rulesUrl        = "file:///android_asset/coupon_rules.html";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_rules;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        findViews();
        setupBackListener();
        setupWebView();
    }

    private void setupBackListener() {
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        rulesWebView = (WebView) findViewById(R.id.wv_coupon_rules);

        titleView.setText(getString(R.string.coupon_rules));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener, so any click here closes
        // the screen.
        finish();
    }

    private void setupWebView() {
        WebViewSettingsHelper wvsHelper = WebViewSettingsHelper.create(rulesWebView);
        // 设置一个Client,使页面内的超链接在当前WebView中打开
        wvsHelper.addJavascriptInterface(null, "JSBridge").apply()
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL here and returning true marks the navigation as handled,
                        // so the page is not passed on to another app.
                        rulesWebView.loadUrl(url);
                        return true;
                    }

                }).loadUrl(rulesUrl);

    }

}
