/*
 * A narrow handle given to resource jobs. Through it they read the owning DownloadTask, publish
 * progress and size, and stop once the task has been cancelled, without access to the rest of
 * BaseTask.
 */
package com.nd.hy.android.download.core.service.task.base;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.exception.InterruptTaskException;

public class TaskController {
    BaseTask task;

    public TaskController(final BaseTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task.getTask();
    }

    public void publishProgress(final int progress) {
        task.publishProgress(progress);
    }

    public void publishSize(final long size) {
        task.publishSize(size);
    }

    public void checkCancelled() throws InterruptTaskException {
        task.throwIfCancelled();
    }
}
