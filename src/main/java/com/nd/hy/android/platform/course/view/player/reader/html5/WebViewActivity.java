/*
 * Shows an HTML5 document in a WebView. Online, it loads the document URI directly. Offline, it
 * asks DocumentCache to unzip the package at that URI and then loads index.html from the output
 * directory. The extras keys must match the @Restore values that fill the fields.
 */
package com.nd.hy.android.platform.course.view.player.reader.html5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.base.BaseCourseActivity;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.web.helper.WebViewSettingsHelper;

public class WebViewActivity extends BaseCourseActivity implements ResourceLoadListener {

    WebView webView;

    @Restore("document")
    Document mDocument;
    @Restore("online")
    boolean online;

    /**
     * Same as the three-argument start with online set to false.
     */
    public static void start(Context context, Document document) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("document", document);
        bundle.putBoolean("online", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, Document document, boolean online) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("document", document);
        bundle.putBoolean("online", online);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plt_activity_webview;
    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.wv_content);
        if (online) {
            WebViewSettingsHelper.create(webView).apply().loadUrl(mDocument.getDocUri());
        } else {
            // Here the URI is a local zip path. This activity's callbacks receive the result on
            // the main thread.
            DocumentCache.getInstance().load(mDocument.getDocUri(), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the page with an empty anchor as the screen is torn down.
        webView.loadData("<a></a>", "text/html", "utf-8");
    }

    @Override
    public void onUnzipSuccess(String outputDir) {
        mDocument.setDocUri("file://" + outputDir + "index.html");
        WebViewSettingsHelper.create(webView).apply().loadUrl(mDocument.getDocUri());
    }

    @Override
    public void onUnzipFailed(Throwable throwable) {

    }
}
