/*
 * Binds the AbstractTask lifecycle to one DownloadTask and forwards each stage to an optional
 * TaskListener; with a null listener, notifications are dropped. Progress is not published once
 * the task is cancelled, while size changes still are. Errors are dispatched by type: a
 * NetworkStateException goes to onNetworkError, and anything else goes to onError with the stored
 * error.
 */
package com.nd.hy.android.download.core.service.task.base;

import android.content.Context;
import android.util.Log;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.exception.NetworkStateException;

/**
 * 下载任务基类
 */
public abstract class BaseTask extends AbstractTask {

    protected static final String LOG_TAG = "c";
    protected DownloadTask task;
    protected TaskListener listener;

    public BaseTask(final Context context, final DownloadTask task, final TaskListener listener) {
        super(context);
        this.task = task;
        this.listener = listener;
    }

    public long getTaskId() {
        return task.getTaskId();
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, task.getTaskId() + " onStart");
        if (listener != null) {
            listener.onStart(task);
        }
    }

    public void publishProgress(final int progress) {
        if (cancelled) {
            return;
        }

        if (listener != null) {
            Log.d(LOG_TAG, "onProgress :" + task.getTaskId() + "=" + progress);
            listener.onProgress(task, progress);
        }
    }

    public void publishSize(final long size) {
        if (listener != null) {
            listener.onSizeChanged(task, size);
        }
    }

    @Override
    public void onFinish() {
        try {
            // Completion is reported after a 250 ms pause on the task thread. An interrupt during
            // the pause is only logged, and completion is still reported.
            Thread.sleep(250);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onComplete(task);
        }
    }

    @Override
    public void onError(final Throwable throwable) {
        if (listener != null) {
            if (error instanceof NetworkStateException) {
                listener.onNetworkError(task);
            } else {
                listener.onError(task, error);
            }
        }
    }
}
