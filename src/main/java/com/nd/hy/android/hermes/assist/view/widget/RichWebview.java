package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view for rich text (HTML fragments) of course details, notices and ads: the fragment is
 * shown in a page of its own, UTF-8, with images no wider than the view.
 */
public class RichWebview extends WebView {

    public RichWebview(Context context) {
        super(context);
        initSettings();
    }

    public RichWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public RichWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /** Shows an HTML fragment; null or empty shows an empty page. */
    public void loadContent(String content) {
        String body = TextUtils.isEmpty(content) ? "" : content;
        loadDataWithBaseURL(null, "<html><head><style>img{max-width:100% !important;height:auto;}</style></head>"
                + "<body style='margin:0;padding:0;word-break:break-all;'>" + body + "</body></html>",
                "text/html", "UTF-8", null);
    }

    public void loadHtml(String html) {
        loadContent(html);
    }
}
