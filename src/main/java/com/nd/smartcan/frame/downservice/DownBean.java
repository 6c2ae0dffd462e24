/*
 * A mutable record of one download of the common download service: the task id, source URL, target
 * path, whether it may run off Wi-Fi, the id the transfer engine gave it, and its status.
 */
package com.nd.smartcan.frame.downservice;

/** One download of the common download service: where from, where to, and how far it is. */
public class DownBean {

    /**
     * Pauses come in two kinds, automatic and manual, and a failed start has its own state.
     */
    public enum DOWN_STATUS {
        WAIT,
        DOWNING,
        AUTO_PAUSE,
        MANUAL_PAUSE,
        STOP,
        START_FAIL
    }

    private String taskId;
    private String downUrl;
    private String localPath;
    private boolean downInNotWifi;
    private String downManagerId;
    /**
     * Volatile, so a status written by one thread is seen by others; a new bean starts as WAIT.
     */
    private volatile DOWN_STATUS status = DOWN_STATUS.WAIT;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean getDownInNotWifi() {
        return downInNotWifi;
    }

    public void setDownInNotWifi(boolean downInNotWifi) {
        this.downInNotWifi = downInNotWifi;
    }

    /** The task id the data-transfer engine gave the download. */
    public String getDownManagerId() {
        return downManagerId;
    }

    public void setDownManagerId(String downManagerId) {
        this.downManagerId = downManagerId;
    }

    public DOWN_STATUS getStatus() {
        return status;
    }

    public void setStatus(DOWN_STATUS status) {
        this.status = status;
    }
}
