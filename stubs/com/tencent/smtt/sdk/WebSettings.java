// Stand-in for the Tencent X5 web view engine (not served by any registry), over Android's WebView.
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setJavaScriptEnabled(boolean b) { s.setJavaScriptEnabled(b); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { s.setJavaScriptCanOpenWindowsAutomatically(b); }
    public void setLoadsImagesAutomatically(boolean b) { s.setLoadsImagesAutomatically(b); }
    public void setAllowFileAccess(boolean b) { s.setAllowFileAccess(b); }
    public void setDomStorageEnabled(boolean b) { s.setDomStorageEnabled(b); }
    public String getUserAgentString() { return s.getUserAgentString(); }
    public void setUserAgent(String ua) { s.setUserAgentString(ua); }
    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }
}
