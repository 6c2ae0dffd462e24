/*
 * Drives a task through a fixed sequence when run: onStart, then a network check and execute, then
 * exactly one of onError or onFinish. If the task was cancelled, no result callback fires.
 * Failures from execute are caught and kept in error instead of escaping run. An
 * InterruptTaskException counts as a cancel, runtime exceptions become a generic
 * DownloadException, and checked exceptions are stored as thrown. cancel only sets a flag; the
 * running work stops when it next calls throwIfCancelled.
 */
package com.nd.hy.android.download.core.service.task.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.exception.InterruptTaskException;
import com.nd.hy.android.download.core.exception.NetworkStateException;
import com.nd.hy.android.download.core.service.settings.SettingsStore;

public abstract class AbstractTask implements TaskCallbacks, Runnable {
    protected Throwable error = null;
    protected boolean cancelled = false;
    protected Context context;

    public AbstractTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // 在任务执行前,激发的事件
        prepare();
        performTask();
        notifyResult();
    }

    protected void prepare() {
        onStart();
    }

    protected void performTask() {
        try {
            checkNetwork();
            execute();
        } catch (final InterruptTaskException e) {
            // 任务被取消, 不视为错误
        } catch (final RuntimeException e) {
            e.printStackTrace();
            error = new DownloadException(ExceptionMessages.unknownErrorMessage);
        } catch (final Exception e) {
            error = e;
        }
    }

    protected void notifyResult() {
        if (cancelled) {
            return;
        }

        if (error != null) {
            onError(error);
            return;
        }

        onFinish();
    }

    public void cancel() {
        cancelled = true;
    }

    public void throwIfCancelled() throws InterruptTaskException {
        if (cancelled) {
            throw new InterruptTaskException();
        }
    }

    public void checkNetwork() throws NetworkStateException {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        // Fails when there is no active network or it is reported unavailable, or on a non-Wi-Fi
        // connection when the stored setting restricts downloads to Wi-Fi.
        if ((info == null) || !info.isAvailable()) {
            throw new NetworkStateException();
        } else if ((info.getType() != ConnectivityManager.TYPE_WIFI) &&
                new SettingsStore(context).isOnlyWifi()) {
            throw new NetworkStateException();
        }

    }
}
