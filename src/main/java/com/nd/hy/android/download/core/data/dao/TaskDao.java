/*
 * Static ActiveAndroid queries and updates over stored download tasks, their resources and their
 * repositories. Lookups return rows by id, by extra data or by a free condition. resetTask and
 * applyStatusToRunning each rewrite statuses inside one database transaction, so a failing save
 * leaves the rows unchanged. The two path checks let a caller find other resource rows that share
 * a local file path.
 */
package com.nd.hy.android.download.core.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;

import java.util.List;

public class TaskDao {

    /**
     * 通过任务ID查询任务
     * @param taskId 任务ID
     * @return 数据库中保存的任务
     */
    public static DownloadTask findTask(long taskId) {
        // Matches the _id primary key column and returns null when no row has that id, which
        // callers such as resetTask check.
        return new Select().from(DownloadTask.class).where("_id = ?", taskId).executeSingle();
    }

    /**
     * 通过标识数据查询任务，为null时查询全部任务
     * @param extraData 任务的标识数据
     * @return 数据库中保存的任务
     */
    public static List<DownloadTask> findTasksByExtraData(String extraData) {
        // Null means no filter, so this branch returns every stored task; applyStatusToRunning
        // relies on this to scan all tasks.
        if (extraData == null) {
            return new Select().from(DownloadTask.class).execute();
        }
        return new Select().from(DownloadTask.class).where("extraData = ?", extraData).execute();
    }

    /**
     * 查询多任务
     * @param conditions 条件
     * @return 数据库中保存的任务
     */
    public static List<DownloadTask> queryTasks(String conditions, Object... args) {
        // Each ? in conditions is bound to args in order, e.g. queryTasks("extraData = ? and
        // status = ?", "x", "STATUS_ERROR").
        return new Select().from(DownloadTask.class).where(conditions, args).execute();
    }

    /**
     * 重置任务
     * @param taskId 任务ID号
     */
    public static void resetTask(long taskId) {
        DownloadTask task = findTask(taskId);
        if (task == null) {
            return;
        }
        List<ResourceRepository> repositoryList = task.getRepositories();
        List<DownloadResource> resources = task.getResources();
        // If any save or delete below throws, setTransactionSuccessful is skipped and
        // endTransaction in finally rolls back the whole reset.
        ActiveAndroid.beginTransaction();
        try {
            // 重置仓库
            for (ResourceRepository repository : repositoryList) {
                repository.setConsume(false);
                repository.save();
            }
            // 重置下载资源
            for (DownloadResource resource : resources) {
                // Example: a task with one repository resource and one direct resource ends with
                // only the direct one, now undefined with no local path and progress 0.
                if (resource.getRepository() != null) {
                    // 属于仓库的资源，直接删除
                    resource.delete();
                } else {
                    // 其他资源，重置状态
                    resource.setStatus(DownloadStatus.STATUS_UNDEFINED);
                    resource.setLocalPath(null);
                    resource.setProgress(0);
                    resource.save();
                }
            }
            // 重置任务
            task.setStatus(DownloadStatus.STATUS_UNDEFINED);
            task.setProgress(0);
            task.setFileSize(-2L);
            task.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 删除任务
     * @param taskId 任务id
     */
    public static void deleteTaskById(long taskId) {
        // Removes the task row by id; ResourceRepository declares its task column with cascade on
        // delete.
        DownloadTask.delete(DownloadTask.class, taskId);
    }

    /**
     * 删除任务
     * @param task 任务
     */
    public static void deleteTask(DownloadTask task) {
        if (task != null) {
            deleteTaskById(task.getTaskId());
        }
    }

    /**
     * 将所有正在运行的任务置为关闭暂停状态
     */
    public static void pauseAllForShutdown() {
        applyStatusToRunning(DownloadStatus.STATUS_PAUSE_FOR_SHUTDOWN);
    }

    /**
     * 把状态应用到正在运行的任务上
     * @param newStatus 新状态
     */
    private static void applyStatusToRunning(DownloadStatus newStatus) {
        ActiveAndroid.beginTransaction();
        try {
            List<DownloadTask> tasks = findTasksByExtraData(null);
            for (DownloadTask task : tasks) {
                // 如果是运行状态，应用新状态
                if (task.getStatus().isRunning()) {
                    task.setStatus(newStatus);
                    task.save();
                    for (DownloadResource resource : task.getResources()) {
                        if (resource.getStatus().isRunning()) {
                            resource.setStatus(newStatus);
                            resource.save();
                        }
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 检查是否有其他资源的本地路径与给出的路径相等
     * @return 有true,否则 false
     */
    public static boolean hasOtherResourceAtPath(long currentResourceId, String path) {
        // Produces "_id <> ? and localPath = ?", binding the current id and then the path, so the
        // resource's own row never matches.
        String clause = String.format("%s <> ? and %s = ?", "_id", "localPath");
        return new Select().from(DownloadResource.class).where(clause,
                currentResourceId, path).exists();
    }

    /**
     * 查询是否存在其他状态是“已完成”资源的本地路径与给出的路径相等
     * @return 有true,否则 false
     */
    public static boolean hasCompletedResourceAtPath(long currentResourceId, String path) {
        // Status is compared with the enum constant's name() string, and arguments are bound in
        // clause order: id, status, path.
        String clause = String.format("%s <> ? and %s = ? and %s = ?", "_id", "status", "localPath");
        return new Select().from(DownloadResource.class).where(clause,
                currentResourceId, DownloadStatus.STATUS_COMPLETED.name(), path).exists();
    }
}
