package com.nd.smartcan.content.obj.listener;

/** Progress and result of a content-service download. */
public interface IDownLoadProcessListener {
    void onNotifyBeginExecute(String remoteUrl, String localPath);

    void onNotifyProgress(String remoteUrl, String localPath, long current, long total);

    void onNotifyPostExecute(String remoteUrl, String localPath);

    void onNotifyFail(String remoteUrl, Exception e);
}
