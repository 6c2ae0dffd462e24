// Stand-in for the Tencent X5 web view engine (not served by any registry), over Android's WebView.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
