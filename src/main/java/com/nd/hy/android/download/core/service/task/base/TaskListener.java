/*
 * Receives the lifecycle events of a download task from BaseTask and DownloadTaskRunner: start,
 * progress percentage, size changes, errors, network errors, cancel and completion.
 */
package com.nd.hy.android.download.core.service.task.base;

import com.nd.hy.android.download.core.data.model.DownloadTask;

public interface TaskListener {
    public void onStart(DownloadTask task);

    public void onProgress(DownloadTask task, int progress);

    public void onSizeChanged(DownloadTask task, long size);

    public void onError(DownloadTask task, Throwable throwable);

    public void onCancel(DownloadTask task);

    public void onNetworkError(DownloadTask task);

    public void onComplete(DownloadTask task);
}
