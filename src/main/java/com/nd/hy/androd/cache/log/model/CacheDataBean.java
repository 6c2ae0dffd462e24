/*
 * Carries the five fields of one cache-log entry through plain getters and setters; it has the
 * same fields as DbDataBean except the row id.
 */
package com.nd.hy.androd.cache.log.model;

/**
 * One cache-log record as it travels through the logger: JSON in the log message.
 */
public class CacheDataBean {
    private String uid;

    private int logType;

    private long logTime;

    private String deviceStateMessage;

    private String logContent;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public String getDeviceStateMessage() {
        return deviceStateMessage;
    }

    public void setDeviceStateMessage(String deviceStateMessage) {
        this.deviceStateMessage = deviceStateMessage;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }
}
