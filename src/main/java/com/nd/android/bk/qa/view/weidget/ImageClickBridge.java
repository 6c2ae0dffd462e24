/*
 * Exposed to page JavaScript so that tapping an image opens the photo browser, passing along the
 * full image list captured at construction and the URL of the image that was tapped.
 */
package com.nd.android.bk.qa.view.weidget;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.nd.android.bk.qa.view.photo.PhotoBrowserActivity;

/**
 * 此类描述的是：WebView加载html，点击时触发调用系统图片浏览器
 */
public class ImageClickBridge {

    private Context context;
    private String[] imageUrls;

    public ImageClickBridge(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    /**
     * Only annotated methods are callable from page script; the injected click handler calls this
     * with the image's src.
     */
    @JavascriptInterface
    public void openImage(String imageUrl) {
        Intent intent = new Intent();
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("curImageUrl", imageUrl);
        intent.setClass(context, PhotoBrowserActivity.class);
        context.startActivity(intent);
    }
}
