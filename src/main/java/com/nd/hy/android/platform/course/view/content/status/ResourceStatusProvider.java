/*
 * Caches download state per course resource in a single process-wide enum instance. A resource key
 * maps to a download task id, and that task id maps to a status snapshot. On a miss,
 * getDownloadStatus fills both maps from CourseDownloadHelper, while other code replaces or drops
 * snapshots by task id.
 */
package com.nd.hy.android.platform.course.view.content.status;

import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ResourceStatusProvider {
    INSTANCE;

    /**
     * Resource Type Name_Resource Id <--> DownloadTaskId
     */
    private final Map<String, Long> resourceDownloadTaskMap = new ConcurrentHashMap<>();

    /**
     * TaskId <--> ResourceDownloadStatus
     */
    private final Map<Long, ResourceDownloadStatus> resourceDownloadStatusMap = new ConcurrentHashMap<>();

    /**
     * Empties both maps, so the next query for any resource looks its task up again.
     */
    public synchronized void clearAll() {
        resourceDownloadTaskMap.clear();
        resourceDownloadStatusMap.clear();
    }

    /**
     * Returns the cached snapshot when the key is already mapped; otherwise it finds the task,
     * caches its status, progress and size, and returns that. Returns null when no task exists.
     * Once a key is mapped, a removed snapshot yields null without a new lookup until clearAll
     * runs.
     */
    public ResourceDownloadStatus getDownloadStatus(ResourceType resourceType, String resourceId) {
        Long taskId = resourceDownloadTaskMap.get(genResourceKey(resourceType, resourceId));
        if (taskId != null) {
            return resourceDownloadStatusMap.get(taskId);
        }

        DownloadTask task = CourseDownloadHelper.findTask(resourceType, resourceId);
        if (task != null) {
            resourceDownloadTaskMap.put(genResourceKey(resourceType, resourceId), task.getTaskId());
            resourceDownloadStatusMap.put(task.getTaskId(), new ResourceDownloadStatus(task.getStatus(),
                                                                                       task.getProgress(),
                                                                                       task.getFileSize()));
            return resourceDownloadStatusMap.get(task.getTaskId());
        }

        return null;
    }

    /**
     * Writes only the task-id map, so it affects lookups only for resources already mapped to this
     * task id.
     */
    public void putDownloadStatus(long taskId, ResourceDownloadStatus status) {
        resourceDownloadStatusMap.put(taskId, status);
    }

    public void removeDownloadStatus(long taskId) {
        resourceDownloadStatusMap.remove(taskId);
    }

    private static String genResourceKey(ResourceType type, String resourceId) {
        // Joins the type name and the id with an underscore: a type whose name() is A with id 7
        // gives A_7. A null type or id gives null.
        return type == null || resourceId == null ? null : String.format("%s_%s", type.name(), resourceId);
    }
}
