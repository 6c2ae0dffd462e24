/*
 * Contract for starting a download of a resource URL and notifying completion.
 */
package com.nd.hy.android.hermes.assist.callback;

/**
 * 下载器
 */
public interface DownloadStarter {

    void startDownload(long resId, String url, String filename, OnCompleteListener listener);

}
