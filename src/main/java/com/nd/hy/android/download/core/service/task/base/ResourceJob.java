/*
 * Base for the per-resource work that DownloadTaskRunner runs. download does the transfer, and
 * getFileSize2 reports the resource size. The default of -2 (unknown) makes the runner treat the
 * task total as unknown and report progress by resource count.
 */
package com.nd.hy.android.download.core.service.task.base;

import android.content.Context;

import com.nd.hy.android.download.core.data.model.DownloadResource;

public abstract class ResourceJob {

    protected Context context;
    protected DownloadResource resource;
    protected TaskController controller;

    public ResourceJob(final Context context, final DownloadResource resource, final TaskController controller) {
        this.context = context;
        this.resource = resource;
        this.controller = controller;
    }

    public abstract void download() throws Exception;

    public long getFileSize2() throws Exception {
        return -2; // size unknown
    }
}
