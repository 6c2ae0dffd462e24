/*
 * Routes live-replay downloads to the classes in this package and everything else to
 * CourseTaskFactory. createTask parses the first repository's extra data as JSON and returns a
 * RepositoryDownloadTask when "gensee_record" is true. createResourceTask returns a
 * GenseeRecordResourceTask for resources whose extra data is exactly "gensee_record".
 */
package com.nd.android.lesson.download;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.service.task.base.BaseTask;
import com.nd.hy.android.download.core.service.task.base.ResourceTask;
import com.nd.hy.android.download.core.service.task.base.TaskListener;
import com.nd.hy.android.platform.course.view.download.CourseTaskFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GenseeRecordTaskFactory extends CourseTaskFactory {

    public GenseeRecordTaskFactory(boolean enableWatermark, String shortUrl) {
        super(enableWatermark, shortUrl);
    }

    //资源资源任务处理
    @Override
    public BaseTask createTask(Context context, DownloadTask task, TaskListener listener) {

        List<ResourceRepository> repositories = task.getRepositories();
        // A task with no repositories goes straight to the parent factory.
        if (repositories == null || repositories.isEmpty()) {
            return super.createTask(context, task, listener);
        }
        // Only the first repository is inspected, and its flag decides for the whole task.
        ResourceRepository repository = repositories.get(0);
        String extraData = repository.getExtraData();
        try {
            JSONObject json = new JSONObject(extraData);
            if (json.has("gensee_record") && json.getBoolean("gensee_record")) {//gensee_record == true , 直播回放任务
                return new RepositoryDownloadTask(context, task, listener);
            }
        } catch (JSONException e) {
            // Extra data that cannot be parsed is logged and falls through to the parent factory
            // instead of failing.
            ThrowableExtension.printStackTrace(e);
        }
        return super.createTask(context, task, listener);
    }

    @Override
    public ResourceTask createResourceTask(DownloadResource resource) {
        if (resource.getExtraData() != null && resource.getExtraData().equals("gensee_record")) {
            return new GenseeRecordResourceTask(resource);
        }
        return super.createResourceTask(resource);
    }
}
