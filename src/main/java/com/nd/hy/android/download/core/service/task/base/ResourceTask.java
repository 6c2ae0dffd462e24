/*
 * A Runnable that performs one action on a single resource by passing it to the subclass's
 * download. The owning task and repository are read from the resource once, when the task is
 * constructed.
 */
package com.nd.hy.android.download.core.service.task.base;

import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;

/**
 * 针对单个Resource的任务
 */
public abstract class ResourceTask implements Runnable {

    DownloadResource resource;
    DownloadTask task;
    ResourceRepository repository;

    public ResourceTask(final DownloadResource resource) {
        this.resource = resource;

        this.task = resource.getDownloadTask();
        this.repository = resource.getRepository();
    }

    @Override
    public void run() {
        download(resource);
    }

    protected abstract void download(final DownloadResource resource);
}
