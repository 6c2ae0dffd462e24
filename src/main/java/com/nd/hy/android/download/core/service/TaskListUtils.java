/*
 * Filters lists of task ids in place against the database, looking up each id with
 * TaskDao.findTask and removing it through the iterator. A null or empty list returns untouched. A
 * non-empty list must be modifiable, because removal goes through its iterator.
 */
package com.nd.hy.android.download.core.service;

import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadTask;

import java.util.Iterator;
import java.util.List;

/**
 * 任务下载队列工具类
 */
public class TaskListUtils {

    public static void removeIncompleteTasks(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        final Iterator<Long> iterator = taskIds.iterator();

        while (iterator.hasNext()) {
            final Long taskId = iterator.next();
            final DownloadTask task = TaskDao.findTask(taskId);
            // Drops ids that have no stored task or whose task is completed. Example: ids [1, 2,
            // 3], where task 2 is completed and 3 has no row, leave [1].
            if (task == null || task.isCompleted()) {
                iterator.remove();
            }
        }
    }

    public static void removeNonPausedTasks(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        final Iterator<Long> iterator = taskIds.iterator();

        while (iterator.hasNext()) {
            final Long taskId = iterator.next();
            final DownloadTask task = TaskDao.findTask(taskId);
            // Keeps only ids whose stored task reports a paused state; ids with missing tasks are
            // dropped too.
            if (task == null || !task.isPause()) {
                iterator.remove();
            }
        }
    }

    public static void removeMissingTasks(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        final Iterator<Long> iterator = taskIds.iterator();

        while (iterator.hasNext()) {
            final Long taskId = iterator.next();
            final DownloadTask task = TaskDao.findTask(taskId);
            // Removes only ids without a stored row; the task's status is not checked.
            if (task == null) {
                iterator.remove();
            }
        }
    }

    public static void removeUnknownTasks(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }

        final Iterator<Long> iterator = taskIds.iterator();

        while (iterator.hasNext()) {
            final Long taskId = iterator.next();
            final DownloadTask task = TaskDao.findTask(taskId);
            // Same filter as removeMissingTasks: an id is kept in any state as long as its row
            // exists.
            if (task == null) {
                iterator.remove();
            }
        }
    }
}
