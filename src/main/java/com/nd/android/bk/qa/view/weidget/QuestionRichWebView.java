/*
 * Shows HTML rich text in a WebView with images scaled to fit and tappable. loadRichText wraps the
 * content in a margin-free body and registers an image bridge built from the image URLs in that
 * markup. It then rewrites every img style with Jsoup and loads the result. Its page client opens
 * tapped links in other activities and, once a page finishes, injects a script that wires each
 * image's click to the bridge. A touch override consumes vertical drags so the view can sit inside
 * a scrolling parent.
 */
package com.nd.android.bk.qa.view.weidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.bk.qa.view.photo2.HtmlImageParser;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 此类描述的是：知识点详情页的富文本控件
 */
public class QuestionRichWebView extends WebView {

    private WebSettings settings;

    /**
     * Y of the last ACTION_DOWN, the reference point for drag detection in onTouchEvent.
     */
    private int touchY;

    public QuestionRichWebView(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public QuestionRichWebView(Context context) {
        super(context);
        initSettings();
    }

    public QuestionRichWebView(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    /**
     * Called from each of the three constructors, so the settings hold however the view is
     * created.
     */
    private void initSettings() {
        settings = getSettings();

        settings.setDefaultTextEncodingName("UTF-8");// 设置页面默认编码格式
        settings.setJavaScriptEnabled(true);// 设置允许js弹出窗口执行脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);// 设置应用缓存
        settings.setDatabaseEnabled(true);// 设置数据库缓存
        settings.setDomStorageEnabled(true);// 设置domStorage缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 解决html网页自适应屏幕。将图片调整到适合webview的大小
        settings.setTextZoom(90); //  百分比字体大小

        setHorizontalScrollBarEnabled(false);// 禁用横向滚动条
        setVerticalScrollBarEnabled(false);// 禁用纵向滚动条
    }

    public void loadRichText(String content) {
        String oldString = "<body style='margin:0;padding:0;word-break:break-all;'>"+content+"</body>";

        // The bridge name must match window.imagelistener in the injected click script, or image
        // taps find no handler.
        addJavascriptInterface(new ImageClickBridge(getContext(),
                HtmlImageParser.getImageUrls(oldString)), "imagelistener");

        setBackgroundColor(AppContextHolder.getColor(R.color.tran));// 解决绘制webview，手机绘制出现一片白色导致的闪光问题
        if (oldString == null || TextUtils.isEmpty(oldString)) {
            return;
        }
        // Jsoup parses the fragment into a full document, so the loaded markup includes html and
        // head elements around the body.
        final Document doc = Jsoup.parse(oldString);
        Elements elements = doc.getElementsByTag("img");

        if (elements.size() != 0) {
            for (Element e : elements) {
                // Replaces any existing inline style on the img, so widths set in the source give
                // way to the max-width cap of the container.
                e.attr("style","margin:0;max-width:100% !important");
            }
        }

        loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = getContext();
                // URLs containing a fixed host fragment open in the in-app advertisement activity
                // with an empty title; every other URL goes to the system VIEW intent, such as an
                // external browser.
                if(!TextUtils.isEmpty(url) && url.contains("eduhost")) {
                    Intent intent = new Intent(context, AdvertisementActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    Log.d("@@@", "go third webview:" + url);
                    Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
                    context.startActivity(intent);
                }
                // Returning true stops the WebView from navigating itself, so the rich-text page
                // stays loaded.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page finish, attaching click handlers to the images of the page
                // just loaded.
                injectImageClickScript(view);
            }
        });
    }

    /**
     * 解决调用系统图片浏览器。
     *
     * @param webView
     */
    private void injectImageClickScript(WebView webView) {
        String js = "javascript:"
                + "(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      {          window.imagelistener.openImage(this.src);      }  }})()";
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        loadUrl(js);
    }

    /**
     * 解决WebView嵌套ScrollView滑动问题
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float eventY = event.getY();
                // A move more than 10 units from the down point is consumed without reaching
                // super; e.g. down at y=100 and move to y=115 gives 15, consumed, while y=105
                // gives 5 and falls through.
                if (Math.abs(touchY - eventY) > 10.0F) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // No break needed: this falls out of the switch to super, so down events are
                // always handled normally.
                touchY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }
}
