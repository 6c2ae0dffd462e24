/*
 * Collects task fields and repository entries through chained setters; build then saves them as a
 * new DownloadTask with its repositories and resources linked to it. When a DuplicateTaskChecker
 * is set, build compares the new task against stored tasks. On a match it deletes the new task and
 * returns the stored one instead. DownloadManager.addTask calls build and reads isStartImmediately
 * to decide whether to start or pause the result.
 */
package com.nd.hy.android.download.core;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is a helper to help create download task.
 */
public class DownloadTaskBuilder {

    private final static String TAG = "e";

    private String title;

    private String description;

    private String extraData;

    /**
     * Defaults to true, so addTask starts the download unless this is turned off.
     */
    private boolean startImmediately = true;

    private List<ResourceRepository> repositories = new ArrayList<ResourceRepository>();

    private List<DownloadResource> resources = new ArrayList<DownloadResource>();

    private DuplicateTaskChecker duplicateChecker = null;

    private DownloadTaskBuilder() {

    }

    public static DownloadTaskBuilder create() {
        return new DownloadTaskBuilder();
    }

    public DownloadTaskBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadTaskBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * creates a repository and adds it to the task.
     *
     * @param name repository name
     * @param uri  resource location
     * @param type resource type
     * @return
     */
    public DownloadTaskBuilder addRepository(String name, String uri, String type) {
        if (uri == null) {
            // A null uri only logs a warning; the repository is still added.
            Log.w(TAG, "repository uri is null");
        }

        if (repositories == null) {
            repositories = new ArrayList<ResourceRepository>();
        }
        ResourceRepository repository = new ResourceRepository(name, uri, type);
        repositories.add(repository);
        return this;
    }

    public DownloadTaskBuilder setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public DownloadTaskBuilder setStartImmediately(boolean startImmediately) {
        this.startImmediately = startImmediately;
        return this;
    }

    boolean isStartImmediately() {
        return startImmediately;
    }

    public DownloadTaskBuilder setDuplicateChecker(DuplicateTaskChecker duplicateChecker) {
        this.duplicateChecker = duplicateChecker;
        return this;
    }


    synchronized DownloadTask build() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setTitle(title);
        downloadTask.setDescription(description);
        downloadTask.setExtraData(extraData);
        downloadTask.setStatus(DownloadStatus.STATUS_UNDEFINED);
        // Saved first so the task has an id before the repositories and resources reference it.
        downloadTask.save();

        // Repository and resource rows are written in one transaction, so a failure saves none of
        // them; the task row above is outside it and stays.
        ActiveAndroid.beginTransaction();
        try {
            for (ResourceRepository repository : repositories) {
                repository.setDownloadTask(downloadTask);
                repository.save();
            }

            for (DownloadResource resource : resources) {
                resource.setDownloadTask(downloadTask);
                resource.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        if (duplicateChecker != null) {
            // Excludes the task just saved; for example, a checker clause of status = 3 gives _id
            // <> ? and (status = 3), with the new id bound to the placeholder.
            String filterClause = "_id <> ?";
            if (duplicateChecker.getFilterClause() != null) {
                filterClause += " and (" + duplicateChecker.getFilterClause() + ")";
            }
            List<DownloadTask> tasks = TaskDao.queryTasks(filterClause, downloadTask.getTaskId());
            for (DownloadTask task : tasks) {
                if (duplicateChecker.isDuplicate(downloadTask, task)) {
                    // The first stored task the checker accepts wins: the newly saved task is
                    // deleted and the stored one returned, so callers may get a task with an
                    // existing status.
                    TaskDao.deleteTask(downloadTask);
                    return task;
                }
            }
        }
        return downloadTask;
    }

    /**
     * Lets callers supply an SQL condition that narrows the candidate tasks, and a comparison that
     * decides whether two tasks are the same download.
     */
    public interface DuplicateTaskChecker {
        /**
         * @return null means all task
         */
        String getFilterClause();

        boolean isDuplicate(DownloadTask source, DownloadTask target);
    }

}
