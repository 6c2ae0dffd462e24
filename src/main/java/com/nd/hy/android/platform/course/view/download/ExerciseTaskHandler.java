/*
 * Job for question resources that performs no transfer: download marks the resource completed with
 * a size of one byte and saves it, so the task counts it as finished.
 */
package com.nd.hy.android.platform.course.view.download;

import android.content.Context;

import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;

public class ExerciseTaskHandler extends ResourceJob {
    public ExerciseTaskHandler(Context context, DownloadResource resource, TaskController parentController) {
        super(context, resource, parentController);
    }

    @Override
    public void download() throws Exception {
        resource.setFileSize(1L);
        resource.setStatus(DownloadStatus.STATUS_COMPLETED);
        resource.save();
    }
}
