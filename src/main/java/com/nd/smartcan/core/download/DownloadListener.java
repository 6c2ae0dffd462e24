package com.nd.smartcan.core.download;

/** Result of a DownloadHandler download. */
public interface DownloadListener {
    void onDownloadFinished(String filePath);

    void onDownloadFailed(int status);
}
