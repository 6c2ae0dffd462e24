/*
 * Process-wide cache of download status for each course resource, held by the single enum
 * constant. Three ConcurrentHashMaps link a "TYPE_resId" key to a task id, the task id back to
 * that key, and the task id to its DownloadStatus2. getDownloadStatus fills all three maps from
 * the database on a miss, putDownloadStatus updates only the status map, and removeStatusTask
 * drops the task's entries from all three.
 */
package com.nd.android.lesson.download;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ResourceStatusProvider {

    INSTANCE;
    private Map<String, Long> resourceDownloadTaskMap = new ConcurrentHashMap<>();
    private Map<Long, String> resourceDownloadResourceMap = new ConcurrentHashMap<>();
    private Map<Long, DownloadStatus2> resourceDownloadStatusMap = new ConcurrentHashMap<>();

    public synchronized void clearAll() {
        resourceDownloadTaskMap.clear();
        resourceDownloadResourceMap.clear();
        resourceDownloadStatusMap.clear();
    }


    public DownloadStatus2 getDownloadStatus(ResourceType resourceType, String resId) {


        Long taskId = resourceDownloadTaskMap.get(genResourceKey(resourceType, resId));
        // On a cache hit no database lookup is made.
        if (taskId != null) {
            return resourceDownloadStatusMap.get(taskId);
        }


        // On a miss the task is loaded from the database, and its id, status, progress and file
        // size seed a new DownloadStatus2.
        DownloadTask dbTask = CourseDownloadHelper.findTask(resourceType, resId);
        if (dbTask != null) {
            resourceDownloadTaskMap.put(genResourceKey(resourceType, resId), dbTask.getTaskId());
            resourceDownloadResourceMap.put(dbTask.getTaskId(), genResourceKey(resourceType, resId));
            resourceDownloadStatusMap.put(dbTask.getTaskId(),
                    new DownloadStatus2(dbTask.getTaskId(),
                            dbTask.getStatus(),
                            dbTask.getProgress(),
                            dbTask.getFileSize()));
            return resourceDownloadStatusMap.get(dbTask.getTaskId());
        }

        // When no task exists for the resource nothing is cached, so the next call queries the
        // database again.
        return null;
    }

    public void putDownloadStatus(long taskId, DownloadStatus2 downloadStatus) {
        resourceDownloadStatusMap.put(taskId, downloadStatus);
    }

    public void removeStatusTask(long taskId) {
        resourceDownloadStatusMap.remove(taskId);
        // The reverse map supplies the resource key, so the forward entry can be removed as well.
        if (resourceDownloadResourceMap.containsKey(taskId)) {
            resourceDownloadTaskMap.remove(resourceDownloadResourceMap.get(taskId));
            resourceDownloadResourceMap.remove(taskId);
        }
    }

    private static String genResourceKey(ResourceType resourceType, String resId) {
        // For example, a type constant X with resId "42" gives the key "X_42".
        return String.format("%s_%s", resourceType.name(), resId);
    }


}
