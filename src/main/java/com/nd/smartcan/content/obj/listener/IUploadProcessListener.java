package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.content.base.bean.Dentry;

/** Progress and result of a content-service upload. */
public interface IUploadProcessListener {
    void onNotifyBeginExecute(String localPath);

    void onNotifyProgress(String localPath, long current, long total);

    void onNotifyPostExecute(String localPath, Dentry dentry);

    void onNotifyFail(String localPath, Exception e);
}
