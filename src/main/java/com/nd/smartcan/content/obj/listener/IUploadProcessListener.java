package com.nd.smartcan.content.obj.listener;

/** Progress and result of a content-service upload, by task id. */
public interface IUploadProcessListener {
    void onNotifyBeginExecute(String taskId);

    /** @param speed bytes per second, 0 when not measured */
    void onNotifyProgress(String taskId, long current, long total, float speed);

    void onNotifyPostExecute(String taskId, Object result);

    void onNotifyFail(String taskId, Exception e);
}
