/*
 * Callbacks of one transfer, each naming its URL, path and direction: start, progress as progress
 * out of total, success with a result, or failure.
 */
package com.nd.smartcan.datatransfer.listener;

/** Progress and result of a transfer, on the configuration's handler. */
public interface IDataProcessListener {
    void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownload);

    void onNotifyProgress(String remoteUrl, String localPath, boolean isDownload, long progress, long total);

    void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownload, Object result);

    void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownload, Exception e);
}
