/*
 * Runs one download task on a background thread. execute first expands any unconsumed resource
 * repositories into stored resources through HandlerRegistry. It then fixes the task's total size,
 * then downloads each unfinished resource with a job built by the factory in TaskFactoryHolder.
 * Each job gets the shared TaskController, through which it reports progress and checks this
 * runner's cancelled flag. Resource statuses are saved as the loop advances, so a rerun skips
 * completed resources. A total of -2 marks an unknown size, and updateProgress then reports by
 * resource count until every resource size is known.
 */
package com.nd.hy.android.download.core.service.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.exception.FileSizeInvalidException;
import com.nd.hy.android.download.core.exception.InterruptTaskException;
import com.nd.hy.android.download.core.service.listeners.HandlerRegistry;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.download.core.service.task.base.BaseTask;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;
import com.nd.hy.android.download.core.service.task.base.TaskListener;

import java.util.List;

public class DownloadTaskRunner extends BaseTask {
    protected static final String LOG_TAG2 = "c";

    public DownloadTaskRunner(Context context, DownloadTask task, TaskListener listener) {
        super(context, task, listener);
    }

    /**
     * Shared by every ResourceJob this runner creates, so jobs publish progress and honour cancel
     * through this task.
     */
    private TaskController controller = new TaskController(this);

    /**
     * Repositories must be expanded first, because computeTotalSize and downloadResources read
     * task.getResources(). Cancellation is checked before any size request or download starts.
     */
    @Override
    public void execute() throws Exception {
        // 检查任务的repository
        checkRepositories();
        throwIfCancelled();

        listener.onCancel(task);

        // 计算文件总大小
        computeTotalSize();

        // 下载任务下的资源
        downloadResources();
    }

    /**
     * 检查任务的repository
     *
     * @throws DownloadException
     */
    protected void checkRepositories() throws DownloadException {
        final List<ResourceRepository> repositories = task.getRepositories();
        // A task with no repositories already holds its resources, so there is nothing to expand.
        if ((repositories == null) || repositories.isEmpty()) {
            return;
        }

        // Repositories can only be turned into resources by a registered handler; without one the
        // task fails instead of downloading nothing.
        if (!HandlerRegistry.getInstance().hasHandlers()) {
            Log.e(LOG_TAG2, "repository handler is not ready!");

            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }

        for (final ResourceRepository repository : repositories) {
            // Consumed repositories were expanded on an earlier run and their resources are
            // already stored, so they are skipped. A null builder or an empty resource list fails
            // the whole task.
            if (!repository.isConsume()) {
                final ResourceHandler.ResourceBuilder builder = obtainResources(repository);
                if ((builder == null) || builder.getResources().isEmpty()) {
                    throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
                }

                saveResources(repository, builder);
            }

            // Checked after every repository so that a cancel stops further handler calls.
            throwIfCancelled();
        }
    }

    /**
     * 根据repository得到资源
     *
     * @throws DownloadException
     */
    private ResourceHandler.ResourceBuilder obtainResources(@NonNull final ResourceRepository repository)
            throws DownloadException {
        // A DownloadException from a handler passes through with its own message. Any other
        // exception is logged and replaced by the generic repository error.
        try {
            return HandlerRegistry.getInstance().createResources(repository);
        } catch (final DownloadException e) {
            throw e;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
    }

    /**
     * 保存repository和resource
     *
     * @throws DownloadException
     */
    private void saveResources(@NonNull final ResourceRepository repository,
                               @NonNull final ResourceHandler.ResourceBuilder builder)
            throws DownloadException {
        // One transaction covers the resources and the consumed flag. They are written together,
        // or, if a save throws, none are written and the repository is expanded again on the next
        // run.
        ActiveAndroid.beginTransaction();
        try {

            final List<DownloadResource> list = builder.getResources();
            for (int i = 0; i < list.size(); i++) {
                final DownloadResource resource = list.get(i);
                resource.setRepository(repository);
                resource.setDownloadTask(repository.getDownloadTask());
                resource.setStatus(DownloadStatus.STATUS_UNDEFINED);
                resource.save();
            }

            repository.setConsume(true);
            repository.save();

            // 提交事物
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // 结束事物
            ActiveAndroid.endTransaction();
        }
    }

    protected void downloadResources() throws Exception {
        final List<DownloadResource> resources = task.getResources();
        // 未完成的资源置为等待状态
        for (final DownloadResource resource : resources) {
            if (resource.getStatus().isCompleted()) {
                continue;
            }

            resource.setStatus(DownloadStatus.STATUS_WAITING);
            resource.save();
        }

        DownloadResource failResource = null;
        try {
            try {
                for (final DownloadResource resource : resources) {
                    // Set before the completed check so the catch blocks know which resource was
                    // in progress, including when updateProgress throws after its download.
                    failResource = resource;
                    if (resource.getStatus().isCompleted()) {
                        continue;
                    }

                    final ResourceJob job = TaskFactoryHolder.getFactory().createResourceJob(context, resource, controller);
                    job.download();
                    updateProgress();
                }
            } catch (final InterruptTaskException e) {
                // A cancel (InterruptTaskException) pauses the current resource, and any other
                // failure marks it as an error. In both cases the exception is rethrown.
                failResource.setStatus(DownloadStatus.STATUS_PAUSE);
                failResource.save();

                throw e;
            } catch (final RuntimeException e) {
                failResource.setStatus(DownloadStatus.STATUS_ERROR);
                failResource.save();

                throw e;
            } catch (final Exception e) {
                failResource.setStatus(DownloadStatus.STATUS_ERROR);
                failResource.save();

                throw e;
            }
        } catch (final Throwable t) {
            // 如果异常则中断其余未完成的下载
            if (failResource != null) {
                // After any failure, the other resources that are not completed, errored or paused
                // are set to paused so none is left waiting. For example, with A done, B failing
                // and C waiting, C becomes paused.
                for (final DownloadResource resource : resources) {
                    if ((resource != failResource) && !resource.getStatus().isCompleted() &&
                            !resource.getStatus().isError() && !resource.getStatus().isPause()) {
                        resource.setStatus(DownloadStatus.STATUS_PAUSE);
                        resource.save();
                    }
                }
            }
            // Rethrown so AbstractTask.performTask records the error, or treats the interrupt as a
            // cancel.
            throw t;
        }
    }

    /**
     * 计算文件总大小
     *
     * @throws Exception
     */
    protected void computeTotalSize() throws Exception {
        Log.d(LOG_TAG2, "begin  publicTotalSize");

        // 任务已经有文件大小, 则无需重新计算
        if (task.getFileSize() > 0) {
            Log.d(LOG_TAG2, "end  publicTotalSize");

            return;
        }

        Log.i(LOG_TAG2, "reset download task file size");
        // Holds the sum of known sizes, or -2 once any resource size is unknown. For example,
        // stored sizes 100 and 0 with the job reporting 50 give 150, while 100 then -2 gives -2.
        long totalSize = 0;
        final List<DownloadResource> resources = task.getResources();
        if (resources.isEmpty()) {
            Log.w(LOG_TAG2, "task#" + task.getTaskId() + "'s resources is empty");
        }

        for (final DownloadResource resource : resources) {
            // Once the total is unknown, each later resource still gets its size from a job and
            // has it saved, but nothing more is added to the total.
            if (totalSize == -2) {
                final ResourceJob job = TaskFactoryHolder.getFactory().createResourceJob(context, resource, controller);
                final long size = job.getFileSize2();
                resource.setFileSize(size);
                resource.save();
                continue;
            }

            if (resource.getFileSize() > 0) {
                totalSize += resource.getFileSize();
                continue;
            }

            if (resource.getFileSize() == -2) {
                Log.d(LOG_TAG2, "task#" + task.getTaskId() + "'s fileSize is unknown");
                totalSize = -2;
                continue;
            }

            // The size is not yet known (zero or another non-positive value other than -2). A job
            // is asked, the result is stored, and it is added unless it or the running total is
            // -2.
            final ResourceJob job = TaskFactoryHolder.getFactory().createResourceJob(context, resource, controller);
            final long size = job.getFileSize2();
            resource.setFileSize(size);
            resource.save();

            if (size != -2) {
                if (totalSize != -2) {
                    totalSize += size;
                }
            } else {
                Log.d(LOG_TAG2, "task#" + task.getTaskId() + "'s fileSize is unknown");
                totalSize = -2;
            }
        }

        throwIfCancelled();
        // A zero or negative total other than -2 fails the task. An empty resource list ends here
        // with a total of 0.
        if ((totalSize <= 0) && (totalSize != -2)) {
            throw new FileSizeInvalidException();
        }

        // Saved so that a rerun takes the early return above.
        task.setFileSize(totalSize);
        task.save();

        Log.d(LOG_TAG2, "end  publicTotalSize");
    }

    private void updateProgress() {
        // Only tasks whose total was unknown are handled here. Once the total is set below, the
        // task size is no longer -2 and later calls do nothing.
        if (task.getFileSize() == -2) {
            final List<DownloadResource> resources = task.getResources();
            boolean flag = true;
            for (final DownloadResource resource : resources) {
                if (resource.getFileSize() == -2) {
                    flag = false;
                    break;
                }
            }

            // All sizes are now known, so the total is stored on the task and progress is
            // byte-based; for example, 150 of 300 bytes completed gives 50.
            if (flag) {
                int progress = 0;
                long total = 0;
                long complete = 0;
                for (final DownloadResource resource : resources) {
                    if (resource.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                        complete += resource.getFileSize();
                    }

                    total += resource.getFileSize();
                }

                task.setFileSize(total);
                task.save();
                progress = (int) ((complete * 100) / total);

                publishProgress(progress);
            } else {
                // Some sizes are still unknown, so progress counts completed resources; for
                // example, 2 of 4 gives 50.
                int progress = 0;
                int complete = 0;
                for (final DownloadResource resource : resources) {
                    if (resource.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                        complete++;
                    }
                }

                progress = (complete * 100) / resources.size();

                publishProgress(progress);
            }
        }
    }

}
