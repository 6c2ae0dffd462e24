package com.nd.hy.android.download.core;

import com.nd.hy.android.download.core.data.model.DownloadStatus;

/*
 * DownloadListener2 holds all the events about downloading
 */
public interface DownloadListener2 {

    /**
     * running
     *
     * @param taskId
     */
    public void onStart(long taskId);

    /**
     * retry
     *
     * @param taskId
     * @param time
     */
    public void onRetry(long taskId, int time);

    /**
     * speed
     *
     * @param taskId
     * @param speedKB
     */
    public void onProgress(long taskId, long speedKB);

    /**
     * error
     *
     * @param taskId
     * @param err
     */
    public void onError(long taskId, DownloadError err);

    /**
     * status change
     *
     * @param taskId
     * @param toStatus
     */
    public void onStatusChanged(long taskId, DownloadStatus toStatus);

    /**
     * downloaded
     *
     * @param taskId
     */
    public void onComplete(long taskId);

    /**
     * progress
     *
     * @param taskId
     * @param progress
     */
    public void onWait(long taskId, int progress);

    /**
     * @param taskId
     */
    public void onCancel(long taskId);

    /**
     * the task has been paused
     *
     * @param taskId
     */
    public void onPause2(long taskId);

    /**
     * the task has been deleted
     *
     * @param taskId
     */
    public void onRemove(long taskId);

    /**
     * the task has been redownload
     *
     * @param taskId
     */
    public void onResume2(long taskId);

}
