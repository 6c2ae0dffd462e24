/*
 * Runs a whole live-replay download task. execute converts each repository not yet consumed into
 * DownloadResource rows through the registered repository handlers and checks for cancel. It then
 * downloads the resources one by one with GenseeRecordDownloadTask and finally sums the sizes of
 * their local paths into the task's file size. All resource jobs share the single TaskController
 * built from this task for cancel checks and progress.
 */
package com.nd.android.lesson.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.service.listeners.HandlerRegistry;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler.ResourceBuilder;
import com.nd.hy.android.download.core.service.task.base.BaseTask;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;
import com.nd.hy.android.download.core.service.task.base.TaskListener;
import com.nd.hy.android.download.core.utils.StorageUtils2;

import java.io.File;
import java.util.List;

public class RepositoryDownloadTask extends BaseTask {

    protected static final String TAG = "d";

    TaskController controller = new TaskController(this);

    public RepositoryDownloadTask(Context context, DownloadTask task, TaskListener listener) {
        super(context, task, listener);
    }

    @Override
    public void execute() throws Exception {
        // This must come first, because resources only appear in task.getResources() after the
        // repositories are converted.
        checkRepositories();

        throwIfCancelled();
        listener.onCancel(task);

        // Resources are downloaded in turn on this thread; the first failure ends execute and
        // leaves the remaining resources undone.
        downloadResources();

        computeTotalSize();
    }

    private void checkRepositories() throws DownloadException {
        List<ResourceRepository> repositories = task.getRepositories();
        if (repositories == null || repositories.isEmpty()) {
            return;
        }

        // Without a registered handler no repository can be converted, so the task fails before
        // touching any of them.
        if (!HandlerRegistry.getInstance().hasHandlers()) {
            Log.e(TAG, "repository handler is not ready!");
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }

        for (ResourceRepository repository : repositories) {
            // Consumed repositories were converted in an earlier run and are skipped, so a restart
            // does not add their resources a second time.
            if (!repository.isConsume()) { // 未转移到资源

                ResourceBuilder builder = loadRepositoryFiles(repository);
                // A handler that returns nothing or an empty builder counts as a repository error.
                if (builder == null || builder.getResources().isEmpty()) {
                    throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
                }

                saveResourcesToRepository(repository, builder);
            }
        }
    }

    private ResourceBuilder loadRepositoryFiles(@NonNull ResourceRepository repository) throws DownloadException {
        ResourceBuilder builder;
        try {
            // 使用handler下载资源
            builder = HandlerRegistry.getInstance().createResources(repository);
            return builder;

        } catch (DownloadException e) {
            // A DownloadException passes through unchanged; any other exception is logged and
            // mapped to repositoryErrorMessage.
            throw e;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
    }

    private void downloadResources() throws Exception {
        List<DownloadResource> resources = task.getResources();
        if (resources == null) {
            return;
        }

        for (DownloadResource resource : resources) {
            ResourceJob resourceJob = new GenseeRecordDownloadTask(context, resource, controller);
            resourceJob.download();
        }
    }

    private void saveResourcesToRepository(@NonNull ResourceRepository repository, @NonNull ResourceBuilder builder) {
        // The resources and the consume flag are written in one transaction. If any save throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the batch back, so the
        // repository stays unconsumed for the next run.
        ActiveAndroid.beginTransaction();
        try {
            List<DownloadResource> resources = builder.getResources();
            for (int i = 0; i < resources.size(); i++) {
                DownloadResource resource = resources.get(i);
                resource.setRepository(repository);
                // Each resource is linked both to its repository and to that repository's download
                // task.
                resource.setDownloadTask(repository.getDownloadTask());
                resource.save();
            }
            repository.setConsume(true);
            repository.save();

            ActiveAndroid.setTransactionSuccessful();

        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void computeTotalSize() throws DownloadException {
        try {
            long fileSize = 0;
            List<DownloadResource> resources = task.getResources();
            for (DownloadResource resource : resources) {
                // Any failure while summing, including a null resource list or a null local path,
                // becomes fileSizeErrorMessage.
                fileSize += StorageUtils2.getFileSize(new File(resource.getLocalPath()));
            }
            task.setFileSize(fileSize);
            task.save();
        } catch (Exception e) {
            throw new DownloadException(ExceptionMessages.fileSizeErrorMessage);
        }
    }
}
