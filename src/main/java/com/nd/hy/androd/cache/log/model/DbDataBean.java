/*
 * A DBFlow model of one row in the CacheLog database, with an auto-incremented id and the same
 * five fields as CacheDataBean. The annotations drive the generated table and its adapter, and
 * BaseModel supplies save, update and delete.
 */
package com.nd.hy.androd.cache.log.model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A stored cache-log row.
 */
@Table(database = CacheLogDatabase.class)
public class DbDataBean extends BaseModel {
    /**
     * Set by the database on insert and 0 on an unsaved instance; it has no setter.
     */
    @PrimaryKey(autoincrement = true)
    long id;

    /**
     * The column fields are package-private rather than private, so the DBFlow-generated adapter
     * in this package can read and write them directly.
     */
    @Column
    String uid;

    @Column
    int logType;

    @Column
    long logTime;

    @Column
    String deviceStateMessage;

    @Column
    String logContent;

    public long getId() {
        return id;
    }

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

    @Override
    public String toString() {
        // Fields that are null print as null.
        return "DbDataBean{id=" + id + ", uid=" + uid + ", logType=" + logType + ", logTime=" + logTime
                + ", deviceStateMessage=" + deviceStateMessage + ", logContent=" + logContent + "}";
    }
}
