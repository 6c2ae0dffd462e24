/*
 * Holds one download task's status, progress and file size together as a single snapshot, the
 * value ResourceStatusProvider caches per task id.
 */
package com.nd.hy.android.platform.course.view.content.status;

import com.nd.hy.android.download.core.data.model.DownloadStatus;

public class ResourceDownloadStatus {
    DownloadStatus status;
    int            progress;
    long           fileSize;

    public ResourceDownloadStatus(DownloadStatus status, int progress, long fileSize) {
        this.status = status;
        this.progress = progress;
        this.fileSize = fileSize;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

}
