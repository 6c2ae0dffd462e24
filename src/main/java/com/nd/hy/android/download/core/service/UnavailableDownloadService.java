/*
 * Implements DownloadService2 for when the service is not ready: each method only logs an error
 * under this class's tag and does nothing else. No task is started, paused, redownloaded or
 * deleted, and no download event is broadcast. A caller that waits for the deleted event after
 * deleteDownload therefore never receives one.
 */
package com.nd.hy.android.download.core.service;

import android.util.Log;

import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.download.core.service.task.TaskFactory;

import java.util.List;

public class UnavailableDownloadService implements DownloadService2 {

    private static final String TAG = "e";

    @Override
    public void setDefaultRepositoryHandler(ResourceHandler ResourceHandler) {
        Log.e(TAG, "error call setDefaultRepositoryHandler, service is not ready");
    }

    @Override
    public void setRepositoryHandler(String repositoryName, ResourceHandler handler) {
        Log.e(TAG, "error call setRepositoryHandler, service is not ready");
    }

    @Override
    public boolean hasRepositoryHandler(String repositoryName) {
        Log.e(TAG, "error call hasRepositoryHandler, service is not ready");
        // False here means the service could not answer, not that it checked for a handler and
        // found none.
        return false;
    }

    @Override
    public void setDownloadThreadFactory(TaskFactory downloadThreadFactory) {
        Log.e(TAG, "error call setDownloadThreadFactory, service is not ready");
    }

    @Override
    public void startDownload(long taskId) {
        // Single and list start calls log the same message, so the log does not show which one was
        // made.
        Log.e(TAG, "error call start, service is not ready");
    }

    @Override
    public void startDownloads(List<Long> taskIds) {
        Log.e(TAG, "error call start, service is not ready");
    }

    @Override
    public void pauseDownload(long taskId) {
        // Single and list pause calls also share one message.
        Log.e(TAG, "error call pause, service is not ready");
    }

    @Override
    public void pauseDownloads(List<Long> taskIds) {
        Log.e(TAG, "error call pause, service is not ready");
    }

    @Override
    public void pauseAll() {
        Log.e(TAG, "error call pauseAll, service is not ready");
    }


    @Override
    public void reDownload(long taskId) {
        Log.e(TAG, "error call reDownload, service is not ready");
    }

    @Override
    public void deleteDownload(long taskId, boolean withResource) {
        Log.e(TAG, "error call delete, service is not ready");
    }

    @Override
    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        Log.e(TAG, "error call setDownloadOnlyWifi, service is not ready");
    }

    @Override
    public void setPauseOnNetworkChange(boolean pauseOnNetworkChange) {
        Log.e(TAG, "error call setPauseOnNetworkChange, service is not ready");
    }

    @Override
    public void setMaxDownloadThreadCount(int maxThreadCount) {
        // The limit is not stored, so it has no effect on any later service.
        Log.e(TAG, "error call setMaxDownloadThreadCount, service is not ready");
    }
}
