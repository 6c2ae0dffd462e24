package com.nd.android.lesson.download;

import com.nd.hy.android.download.core.data.model.DownloadStatus;

/**
 * Snapshot of one download task: its id, status, progress and file size, as cached by
 * ResourceStatusProvider for the catalog rows.
 */
public class DownloadStatus2 {
    private final long taskId;
    private final DownloadStatus status;
    private final int progress;
    private final long fileSize;

    public DownloadStatus2(long taskId, DownloadStatus status, int progress, long fileSize) {
        this.taskId = taskId;
        this.status = status;
        this.progress = progress;
        this.fileSize = fileSize;
    }

    public long getTaskId() {
        return taskId;
    }

    public DownloadStatus getState() {
        return status;
    }

    public DownloadStatus getDownloadStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public long getSize() {
        return fileSize;
    }
}
