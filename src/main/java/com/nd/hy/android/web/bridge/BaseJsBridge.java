package com.nd.hy.android.web.bridge;

/**
 * 注入 WebView 的 JS 桥对象的基类；子类以 @JavascriptInterface 方法提供给页面调用
 */
public class BaseJsBridge {

    public BaseJsBridge() {
    }
}
