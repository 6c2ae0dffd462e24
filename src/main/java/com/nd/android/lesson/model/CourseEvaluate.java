/*
 * Holds one course evaluation as it arrives in a JSON payload. Jackson binds each annotated field
 * to the snake_case key named in its @JsonProperty. The getters and setters only read and write
 * those fields, with no checks or conversion. Times stay as raw strings, and status-like values
 * (visible, is_forward, explain_read_status) stay as raw ints, so parsing them or giving them
 * meaning is left to callers. Serializable lets a whole evaluation be passed between components as
 * one object.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CourseEvaluate implements Serializable{

	/**
	 * Of the identifiers, only userId is a long; id and courseId are ints.
	 */
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("user_id")
	private long userId;
	
	@JsonProperty("course_id")
	private int courseId;
	
	@JsonProperty("content")
	private String content;
	
	@JsonProperty("additional_content")
	private String additionalContent;
	
	/**
	 * All timestamps are kept as the strings the payload carries, and nothing here parses or
	 * validates them. Comparing or sorting them depends on the format the server sends.
	 */
	@JsonProperty("update_time")
	private String updateTime;
	
	@JsonProperty("explain_time")
	private String explainTime;
	
	@JsonProperty("explain_content")
	private String explainContent;
	
	@JsonProperty("score")
	private int score;
	
	/**
	 * Kept as the raw integer; no constant in this class gives meaning to its values.
	 */
	@JsonProperty("explain_read_status")
	private int explainReadStatus;
	
	@JsonProperty("create_time")
	private String createTime;
	
	/**
	 * Like is_forward, kept as a raw int rather than a boolean, so any value the server sends is
	 * stored unchanged.
	 */
	@JsonProperty("visible")
	private int visible;
	
	@JsonProperty("is_forward")
	private int isForward;
	
	@JsonProperty("avatar_path")
	private String avatarPath;
	
	/**
	 * When a key is missing from the payload, the field keeps its Java default: false for these
	 * has_* flags, 0 for the ints and null for the strings.
	 */
	@JsonProperty("has_addition")
	private boolean hasAddition;
	
	@JsonProperty("has_explain")
	private boolean hasExplain;
	
	@JsonProperty("has_photo")
	private boolean hasPhoto;
	
	@JsonProperty("nick_name")
	private String nickName;
	
	private String CourseEvaluteType;

	
	public void setExplainReadStatus(int explainReadStatus) {
		this.explainReadStatus = explainReadStatus;
	}

	public int getExplainReadStatus() {
		return explainReadStatus;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdditionalContent(String additionalContent) {
		this.additionalContent = additionalContent;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setExplainTime(String explainTime) {
		this.explainTime = explainTime;
	}

	public void setExplainContent(String explainContent) {
		this.explainContent = explainContent;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public void setIsForward(int isForward) {
		this.isForward = isForward;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public void setHasAddition(boolean hasAddition) {
		this.hasAddition = hasAddition;
	}

	public void setHasExplain(boolean hasExplain) {
		this.hasExplain = hasExplain;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getContent() {
		return content;
	}

	public String getAdditionalContent() {
		return additionalContent;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getExplainTime() {
		return explainTime;
	}

	public String getExplainContent() {
		return explainContent;
	}

	public int getScore() {
		return score;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getVisible() {
		return visible;
	}

	public int getIsForward() {
		return isForward;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public boolean isHasAddition() {
		return hasAddition;
	}

	public boolean isHasExplain() {
		return hasExplain;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCourseEvaluteType() {
		return CourseEvaluteType;
	}

	public void setCourseEvaluteType(String courseEvaluteType) {
		CourseEvaluteType = courseEvaluteType;
	}

}
