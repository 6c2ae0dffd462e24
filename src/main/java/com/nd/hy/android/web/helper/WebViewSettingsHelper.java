/*
 * Wraps an Android WebView in a chainable helper that applies a fixed set of settings and
 * registers JavaScript interfaces. create rejects a null view, caches its context and settings,
 * and removes a legacy bridge on API 11 to 16. apply sets the user agent, viewport, zoom, script,
 * storage and cache options in one call. The user agent string is computed once and shared by all
 * helpers through a static field. Interfaces go straight to the view on API 17 and above, and
 * otherwise into one chrome client kept per helper.
 */
package com.nd.hy.android.web.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.hy.android.commons.util.agent.UserAgent;

/**
 * WebView辅助操作类
 */
public class WebViewSettingsHelper {

    /**
     * Filled on the first apply call by any helper and reused afterwards.
     */
    private static String userAgent;

    private WebView            webView;
    private Context            context;
    private WebSettings        settings;
    /**
     * Created lazily on the first interface added below API 17; holds every interface added
     * through this helper.
     */
    private JsInterfaceChromeClient chromeClient;

    /**
     * Private so every instance goes through create and gets the bridge removal.
     */
    private WebViewSettingsHelper(WebView webView) {
        this.webView = webView;
        this.context = this.webView.getContext();
        this.settings = this.webView.getSettings();
    }

    public static WebViewSettingsHelper create(WebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("Argument 'webView' cannot be null!");
        }
        WebViewSettingsHelper helper = new WebViewSettingsHelper(webView);
        helper.removeLegacyJsBridge();
        return helper;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeLegacyJsBridge() {
        // True only for API 11 to 16; removeJavascriptInterface first exists at 11, and from 17
        // the bridge is not removed here.
        if (isSdkAtLeast11() && !isSdkAtLeast17()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    public WebViewSettingsHelper apply() {
        // Only the first call asks UserAgent; later calls on any helper reuse the cached string.
        if (userAgent == null) {
            userAgent = UserAgent.getUserAgent(context);
        }
        settings.setUserAgentString(userAgent);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Enables built-in zoom, then hides the on-screen zoom buttons on API 11 and above,
        // leaving gesture zoom.
        enableZoomControls();
        disableDisplayZoomControls();

        enableJavaScript();
        enableDomStorage();
        enableDatabase();
        enableGeolocation();
        disableAppCache();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        return this;
    }

    public WebViewSettingsHelper loadUrl(String url) {
        webView.loadUrl(url);
        return this;
    }

    public WebViewSettingsHelper setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
        return this;
    }

    @SuppressLint("JavascriptInterface")
    public WebViewSettingsHelper addJavascriptInterface(Object interfaceObject, String interfaceName) {
        // A null or empty name is ignored and nothing is registered.
        if (TextUtils.isEmpty(interfaceName)) {
            return this;
        }

        if (isSdkAtLeast17()) {
            webView.addJavascriptInterface(interfaceObject, interfaceName);
        } else {
            // Reusing one client keeps earlier interfaces; setting it again replaces any other
            // chrome client on the view.
            if (chromeClient == null) {
                chromeClient = new JsInterfaceChromeClient();
            }
            chromeClient.addInterface(interfaceObject, interfaceName);
            webView.setWebChromeClient(chromeClient);
        }

        return this;
    }

    private boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    private boolean isSdkAtLeast17() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public WebViewSettingsHelper enableZoomControls() {
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        return this;
    }

    public WebViewSettingsHelper enableDatabase() {
        settings.setDatabaseEnabled(true);
        // Uses the application context so the path is the app's private "database" directory, not
        // tied to an activity.
        final String cacheDirPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(cacheDirPath);
        return this;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebViewSettingsHelper disableDisplayZoomControls() {
        if (isSdkAtLeast11()) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        return this;
    }

    public WebViewSettingsHelper enableJavaScript() {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        return this;
    }

    public WebViewSettingsHelper enableGeolocation() {
        settings.setGeolocationEnabled(true);
        // Geolocation data goes to the app's private "location" directory.
        final String geolocationDatabasePath = context.getApplicationContext().getDir("location",
                                                                                      Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geolocationDatabasePath);
        return this;
    }

    public WebViewSettingsHelper disableAppCache() {
        settings.setAppCacheEnabled(false);
        return this;
    }

    public WebViewSettingsHelper enableDomStorage() {
        settings.setDomStorageEnabled(true);
        return this;
    }

}
