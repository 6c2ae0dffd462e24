/*
 * Download task factory that chooses the job for each resource. Resources tagged "videoExercise",
 * the tag VideoHandler gives question resources, get an ExerciseTaskHandler that downloads
 * nothing. All others get a DownloadTask2, encrypted with the watermark text when watermarking is
 * on.
 */
package com.nd.hy.android.platform.course.view.download;

import android.content.Context;

import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.service.task.DownloadTask2;
import com.nd.hy.android.download.core.service.task.TaskFactory;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;

public class CourseTaskFactory extends TaskFactory {

    protected boolean watermarkEnabled;
    protected String watermarkText;

    /**
     * Leaves watermarking off and the text null.
     */
    public CourseTaskFactory() {

    }

    public CourseTaskFactory(boolean watermarkEnabled, String watermarkText) {
        this.watermarkEnabled = watermarkEnabled;
        this.watermarkText = watermarkText;
    }

    @Override
    public ResourceJob createResourceJob(Context context, DownloadResource resource, TaskController parentController) {
        if (resource.getExtraData() != null && resource.getExtraData().equals("videoExercise")) {
            return new ExerciseTaskHandler(context, resource, parentController);
        } else {
            DownloadTask2 task = new DownloadTask2(context, resource, parentController);
            // URIs containing ".jpg" are never encrypted, even when the watermark is enabled.
            if (watermarkEnabled && !resource.getUri().contains(".jpg")) {
                task.setEncryption(watermarkEnabled, watermarkText);
            }
            return task;
        }
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public String getWatermarkText() {
        return watermarkText;
    }
}
