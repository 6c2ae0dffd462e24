/*
 * Builds the objects the download service runs: a DownloadTaskRunner for each task, a
 * DownloadTask2 job for each resource download, and a DeleteFileTask for each resource removal.
 * DownloadTaskRunner gets its jobs from the instance in TaskFactoryHolder, so installing a
 * subclass there changes which jobs every later run uses.
 */
package com.nd.hy.android.download.core.service.task;

import android.content.Context;

import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.service.task.base.BaseTask;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.ResourceTask;
import com.nd.hy.android.download.core.service.task.base.TaskController;
import com.nd.hy.android.download.core.service.task.base.TaskListener;

/**
 * 任务工厂
 */
public class TaskFactory {

    /**
     * 创建主任务
     */
    public BaseTask createTask(final Context context, final DownloadTask task, final TaskListener listener) {
        return new DownloadTaskRunner(context, task, listener);
    }

    /**
     * 创建下载资源的任务
     */
    public ResourceJob createResourceJob(final Context context, final DownloadResource resource,
                                         final TaskController controller) {
        // DownloadTaskRunner calls this both to read a resource's size and to download it, getting
        // a new job each time.
        return new DownloadTask2(context, resource, controller);
    }

    /**
     * 创建删除资源的任务
     */
    public ResourceTask createResourceTask(final DownloadResource resource) {
        return new DeleteFileTask(resource);
    }
}
