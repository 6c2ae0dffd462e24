/*
 * An ActiveAndroid row for a download task: title, description, an indexed extraData, status,
 * progress, size and error text. Its repositories and resources are not columns here. Each getter
 * runs a getMany query on their "task" foreign key, so every call reads the database again. The
 * is* checks forward to DownloadStatus and answer false while status is null.
 */
package com.nd.hy.android.download.core.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 下载任务：标题、描述、业务数据、状态与进度，关联多个资源仓库和下载资源。
 */
@Table(name = "DownloadTask", id = "_id")
public class DownloadTask extends Model implements Serializable {

    @Column(name = "title")
    String title;
    @Column(name = "description")
    String description;
    /**
     * index = true builds a database index on extraData, so lookups by this column do not scan the
     * whole table.
     */
    @Column(name = "extraData", index = true)
    String extraData;
    /**
     * A new task starts as STATUS_UNDEFINED. setStatus(null) is still allowed, which is why each
     * is* check tests for null first.
     */
    @Column(name = "status")
    DownloadStatus status = DownloadStatus.STATUS_UNDEFINED;
    @Column(name = "progress")
    int progress;
    /**
     * A new task starts at -2, which differs from the -1 a resource uses for an unknown size.
     */
    @Column(name = "fileSize")
    long fileSize = -2L;
    @Column(name = "error")
    String error;

    public DownloadTask() {
    }

    public long getTaskId() {
        return getId();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * With a null status, this and every other is* check answer false instead of throwing.
     */
    public boolean isCompleted() {
        return status != null && status.isCompleted();
    }

    public boolean isDownloading() {
        return status != null && status.isDownloading();
    }

    public boolean isPreparing() {
        return status != null && status.isPreparing();
    }

    public boolean isWaiting() {
        return status != null && status.isWaiting();
    }

    public boolean isError() {
        return status != null && status.isError();
    }

    public boolean isPause() {
        return status != null && status.isPause();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Runs a new query each time for the ResourceRepository rows whose "task" column holds this
     * task's id.
     */
    public List<ResourceRepository> getRepositories() {
        return getMany(ResourceRepository.class, "task");
    }

    /**
     * Same query for DownloadResource, which matches its "task" column against this id.
     */
    public List<DownloadResource> getResources() {
        return getMany(DownloadResource.class, "task");
    }
}
