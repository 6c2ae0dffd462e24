/*
 * A database row and a JSON target in one class. The four fields with JSON names (paper id, title,
 * version, download URL) are filled from the server's JSON, and the other columns are set through
 * their setters. Unknown JSON keys are ignored, so extra server fields do not break parsing. Every
 * field except hasLoadProgress is stored as a table column.
 */
package com.nd.hy.android.hermes.assist.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A paper PDF to download; saved as the download record once the file is complete (uid is the
 * session's start stamp, so records are per session user).
 */
@Table(name = "PaperModel")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaperModel extends Model {
    /**
     * Stored in column "paperId" and read from JSON "paper_id"; the column names repeat the field
     * names, while the JSON names use underscores.
     */
    @Column(name = "paperId")
    @JsonProperty("paper_id")
    private int paperId;
    @Column(name = "title")
    @JsonProperty("title")
    private String title;
    @Column(name = "version")
    @JsonProperty("version")
    private int version;
    @Column(name = "downloadUrl")
    @JsonProperty("download_url")
    private String downloadUrl;
    /**
     * uid, localPath, loadDate, donwloadCompleted and fileSize carry a column name but no JSON
     * name annotation.
     */
    @Column(name = "uid")
    private long uid;
    @Column(name = "localPath")
    private String localPath;
    @Column(name = "loadDate")
    private String loadDate;
    /**
     * The column name is spelled exactly like the field, so renaming the column string changes the
     * table schema.
     */
    @Column(name = "donwloadCompleted")
    private boolean donwloadCompleted;
    @Column(name = "fileSize")
    private long fileSize;
    private String hasLoadProgress;

    public int getPaperId() { return paperId; }
    public void setPaperId(int paperId) { this.paperId = paperId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getLoadDate() { return loadDate; }
    public void setLoadDate(String loadDate) { this.loadDate = loadDate; }
    public boolean isDonwloadCompleted() { return donwloadCompleted; }
    public void setDonwloadCompleted(boolean donwloadCompleted) { this.donwloadCompleted = donwloadCompleted; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getHasLoadProgress() { return hasLoadProgress; }
    public void setHasLoadProgress(String hasLoadProgress) { this.hasLoadProgress = hasLoadProgress; }
}
