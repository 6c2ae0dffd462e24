package com.nd.smartcan.content.obj.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per transfer task; the field names double as the column names that TaskOrmDao passes as
 * query keys ("tag", "status", "taskType", "taskId", "sign").
 */
@DatabaseTable(tableName = "TaskTable")
public final class TaskRecord {

	/**  数据库Id */
	@DatabaseField(generatedId = true)
    private Integer saveId;
	
	
	/**  taskId */
	@DatabaseField
    private String taskId;
	
	/**  taskType */
	@DatabaseField
    private int taskType;
    
	/**  serviceName */
	@DatabaseField
    private String serviceName;
	
	/**  dentryId */
	@DatabaseField
    private String dentryId;
	
	/**  dentryInfo */
	@DatabaseField
    private String dentryInfo;
	
	
	/**  scope */
	@DatabaseField
    private int scope;
	
	/**  remotePath  */
	@DatabaseField
    private String remotePath;
	
	/**  localFilePath */
	@DatabaseField
    private String localFilePath;
	
	/**  本地临时文件路径*/
	@DatabaseField
	public String localTmpFilePath;
    
	/**  signType */
	@DatabaseField
    private String signType;
    
	/**  sign */
	@DatabaseField
    private String sign;
    
	/**  totalLength */
	@DatabaseField
    private long totalLength;
    
	/**  processedLength */
	@DatabaseField
    private long processedLength;
    
	/**  thumbSize */
	@DatabaseField
    private long   thumbSize;
    
	/**  tag */
	@DatabaseField
    private String tag;
    
	/**  status */
	@DatabaseField
    private int status;
    
	/**  status info */
	@DatabaseField
    private String statusInfo;
    
	/**  auth type */
	@DatabaseField
    private int authType;
    
	/**  error info */
	@DatabaseField
    private String errorInfo;
    
	/**  last modify */
	@DatabaseField
    private long lastModify;
	
    /**
	 * Return sqlite save Id
	 *
	 * @return Integer
	 */
	public Integer getSaveId() {
		// Null until the row has been inserted, since the database generates this value.
		return saveId;
	}

	public void setSaveId(Integer saveId) {
		this.saveId = saveId;
	}

	/**
	 * Return taskId
	 *
	 * @return String
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Looked up by TaskOrmDao in escaped form, so a quote here must match how the value was
	 * stored.
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Return taskType
	 *
	 * @return int
	 */
	public int getTaskType() {
		return taskType;
	}

	/**
	 * Part of the key createOrUpdate matches on; rows with taskType 2 are the ones queryByMd5
	 * looks up by sign.
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	/**
	 * Return serviceName
	 *
	 * @return String
	 */
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Return dentryId
	 *
	 * @return String
	 */
	public String getDentryId() {
		return dentryId;
	}

	public void setDentryId(String dentryId) {
		this.dentryId = dentryId;
	}

	/**
	 * Return dentryInfo
	 *
	 * @return String
	 */
	public String getDentryInfo() {
		return dentryInfo;
	}

	public void setDentryInfo(String dentryInfo) {
		this.dentryInfo = dentryInfo;
	}

	/**
	 * Return scope
	 *
	 * @return int
	 */
	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	/**
	 * Return remotePath
	 *
	 * @return String
	 */
	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	/**
	 * Return localFilePath
	 *
	 * @return String
	 */
	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	/**
	 * Return localTmpFilePath
	 *
	 * @return String
	 */
	public String getLocalTmpFilePath() {
		return localTmpFilePath;
	}

	/**
	 * This field is public as well, so it can also change without going through this setter.
	 */
	public void setLocalTmpFilePath(String localTmpFilePath) {
		this.localTmpFilePath = localTmpFilePath;
	}
	
    /**
	 * Return signType
	 *
	 * @return String
	 */
	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
	
	/**
	 * Return sign
	 *
	 * @return String
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Holds the value queryByMd5 compares with its md5 argument.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Return totalLength
	 *
	 * @return long
	 */
	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * Return processedLength
	 *
	 * @return long
	 */
	public long getProcessedLength() {
		return processedLength;
	}

	public void setProcessedLength(long processedLength) {
		this.processedLength = processedLength;
	}

	/**
	 * Return thumbSize
	 *
	 * @return long
	 */
	public long getThumbSize() {
		return thumbSize;
	}

	public void setThumbSize(long thumbSize) {
		this.thumbSize = thumbSize;
	}


	/**
	 * Return tag
	 *
	 * @return String
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * An empty tag cannot be selected by TaskOrmDao.queryTasks, which treats empty as no filter.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	
	/**
	 * Return status
	 *
	 * @return int
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Only positive values can be selected by the status filter in TaskOrmDao.queryTasks.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Return statusInfo
	 *
	 * @return String
	 */
	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}
	
	/**
	 * Return authType
	 *
	 * @return int
	 */
	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Return errorInfo
	 *
	 * @return String
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}
	
	@Override
	public String toString() {
		// Always returns an empty string, so logging a record shows none of its fields.
		return "";
	}
 

}
