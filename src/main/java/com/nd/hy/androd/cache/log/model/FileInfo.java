/*
 * Plain mutable holder of a log file's path and its last-modified time. Unset fields keep the Java
 * defaults, null and 0, and nothing validates either value.
 */
package com.nd.hy.androd.cache.log.model;

/**
 * A log file and when it was last changed.
 */
public class FileInfo {
    private String filePath;

    private long lastModifyTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
