/*
 * Carries the state of one transfer task between the task store and callers; TasksManager fills a
 * new instance field by field from a TaskRecord. It is a plain Serializable bean whose fields are
 * all Strings or primitives, so default Java serialization writes every one of them. The setters
 * store values as given, with no checks.
 */
package com.nd.smartcan.content.obj.bean;

import java.io.Serializable;

/**
 * Bean for task
 */
public class TaskInfo implements Serializable {
    /**
     * The String fields stay null until set, so readers of a partly filled bean must allow for
     * null ids, names and paths.
     */
    private String taskId;//taskID
    private int taskType;//category of task
    private String serviceName;//serviceName
    private String dentryId;//dentryId
    private String remotePath;//task serverPath
    private String localFilePath;//file download path
    /**
     * Public, unlike the other fields, so code can read or write it directly as well as through
     * getLocalTmpFilePath and setLocalTmpFilePath.
     */
    public String localTmpFilePath;//temp file path
    private String signType;//sign type in sign mode
    private String sign;//sign in sign mode
    /**
     * The long and int fields default to 0 when never set, so a new bean reads as zero length,
     * zero status and zero scope until TasksManager copies the stored values in.
     */
    private long totalLength;//total file length
    private long processedLength;//already processed length
    private long thumbSize;//thumbSize
    private String tag;//flag
    private int status;//task status
    private int authType;//auth type
    private String errorInfo;//error info
    private long lastModify;//last modify time
    private int scope;//权限范围

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return this.taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDentryId() {
        return this.dentryId;
    }

    public void setDentryId(String dentryId) {
        this.dentryId = dentryId;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalFilePath() {
        return this.localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalTmpFilePath() {
        return this.localTmpFilePath;
    }

    public void setLocalTmpFilePath(String localTmpFilePath) {
        this.localTmpFilePath = localTmpFilePath;
    }

    public String getSignType() {
        return this.signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    /**
     * Accepts any long, including negatives; nothing here checks it against processedLength.
     */
    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getProcessedLength() {
        return this.processedLength;
    }

    /**
     * Stores the value as given; this bean allows processedLength to exceed totalLength.
     */
    public void setProcessedLength(long processedLength) {
        this.processedLength = processedLength;
    }

    public long getThumbSize() {
        return this.thumbSize;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Any int is stored; this bean defines no set of allowed status values, and the same holds for
     * taskType, authType and scope.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuthType() {
        return this.authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getErrorInfo() {
        return this.errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public long getLastModify() {
        return this.lastModify;
    }

    /**
     * Stored unchanged as a long; this bean neither sets nor compares it.
     */
    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getScope() {
        return this.scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
}
