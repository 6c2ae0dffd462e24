/*
 * An ActiveAndroid row for one file to download, kept in the "DownloadResource" table keyed by
 * "_id". The repository and task columns are foreign keys with CASCADE, so deleting the owning
 * task or repository row also deletes this resource. DownloadTask.getResources finds these rows
 * through the "task" column. The getters and setters change only the object in memory; writing to
 * the database goes through Model.
 */
package com.nd.hy.android.download.core.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 下载资源：一个要下载的文件（地址、本地路径、大小、状态、进度），属于一个任务，可能来自一个仓库。
 */
@Table(name = "DownloadResource", id = "_id")
public class DownloadResource extends Model implements Serializable {

    @Column(name = "uri")
    String uri;
    @Column(name = "title")
    String title;
    @Column(name = "extraData")
    String extraData;
    @Column(name = "contentType")
    String contentType;
    @Column(name = "localPath")
    String localPath;
    /**
     * A new resource starts as STATUS_UNDEFINED, so status is not null until someone sets it.
     */
    @Column(name = "status")
    DownloadStatus status = DownloadStatus.STATUS_UNDEFINED;
    @Column(name = "progress")
    int progress;
    /**
     * The four-argument constructor sets this, and -1 means unknown there. A row built with the
     * no-argument constructor keeps 0 until it is set.
     */
    @Column(name = "fileSize")
    long fileSize;
    /**
     * CASCADE removes this resource when its repository row is deleted.
     */
    @Column(name = "repository", onDelete = Column.ForeignKeyAction.CASCADE)
    ResourceRepository repository;
    /**
     * The column is named "task", not "downloadTask". DownloadTask.getResources queries by that
     * name, so renaming it would break the lookup.
     */
    @Column(name = "task", onDelete = Column.ForeignKeyAction.CASCADE)
    DownloadTask downloadTask;

    /**
     * Leaves every field at its default: fileSize 0 and status STATUS_UNDEFINED.
     */
    public DownloadResource() {
    }

    /**
     * @param fileSize  -1 while the size is unknown
     * @param extraData the kind of file for the task's handler ("video", "document", ...)
     */
    public DownloadResource(String uri, String title, long fileSize, String extraData) {
        this.uri = uri;
        this.title = title;
        this.fileSize = fileSize;
        this.extraData = extraData;
    }

    /**
     * Gives Model's database id (the "_id" column) as a primitive long.
     */
    public long getResId() {
        return getId();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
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

    public ResourceRepository getRepository() {
        return repository;
    }

    public void setRepository(ResourceRepository repository) {
        this.repository = repository;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }
}
