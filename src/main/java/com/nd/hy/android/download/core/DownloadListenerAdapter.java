package com.nd.hy.android.download.core;

import com.nd.hy.android.download.core.data.model.DownloadStatus;

/**
 * DownloadListenerAdapter is an implement  of {@link com.nd.hy.android.download.core.DownloadListener2}.
 * why you need this class? In java, a interface must implement all the methods which it declared,
 * but this class does not. so you can ignore those methods which you don't care.
 */
public class DownloadListenerAdapter implements DownloadListener2 {

    /**
     * Every callback is empty, so subclasses override only the events they need. Events follow the
     * broadcaster mapping in DownloadManager, not these names.
     */
    @Override
    public void onStart(long taskId) {

    }

    @Override
    public void onRetry(long taskId, int time) {

    }

    @Override
    public void onProgress(long taskId, long speedKB) {

    }

    @Override
    public void onError(long taskId, DownloadError err) {

    }

    @Override
    public void onStatusChanged(long taskId, DownloadStatus toStatus) {

    }

    @Override
    public void onComplete(long taskId) {

    }

    @Override
    public void onWait(long taskId, int progress) {

    }

    @Override
    public void onCancel(long taskId) {

    }

    @Override
    public void onPause2(long taskId) {

    }

    @Override
    public void onRemove(long taskId) {

    }

    @Override
    public void onResume2(long taskId) {

    }



}
