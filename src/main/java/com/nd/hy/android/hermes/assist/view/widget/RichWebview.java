package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** WebView that shows a piece of rich text (HTML) from the server. */
public class RichWebview extends WebView {

    public RichWebview(Context context) {
        super(context);
    }

    public RichWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML fragment; null shows nothing. */
    public void loadContent(String content) {
        loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);
    }

    public void loadHtml(String html) {
        loadContent(html);
    }
}
