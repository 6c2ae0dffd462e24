/*
 * Serializable record joining the user and target identifiers with an exam's scores, resit count,
 * time limit, schedule, course-hour flags and status. Setters store values unchecked except
 * beginTime and endTime, which pass through formatTimeDigital first, so their getters return the
 * trimmed text rather than what was set. Unlike ExaminfoNew, it keeps times as strings and does no
 * date parsing.
 */
package com.nd.hy.android.exercise.exam.data;

import java.io.Serializable;

public class OnlineExamInfo implements Serializable {

	private String userId;
	private String targetId;
	private int unitId;
	private int examId;
	private int targetExamId;
	private String title;
	private int canResitTimes;
	private float lastScore;
	private float currentScore;
	private float bestScore;
	private int limitSeconds;
	private float passScore;
	private int mode;
	private String beginTime;
	private String endTime;
	private boolean hasCourseHours;
	private boolean isEnoughHours;
	private int userStatus;
	private String serverTime;

	/**
	 * Same cut as in ExamInfo: input of 19 or more characters keeps only indices 6 through 18,
	 * shorter input is kept whole, and null throws NullPointerException.
	 */
	public String formatTimeDigital(String str) {
		if (str.length() >= 19) {
			return str.substring(6, 19);
		}
		return str;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getTargetExamId() {
		return targetExamId;
	}

	public void setTargetExamId(int targetExamId) {
		this.targetExamId = targetExamId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCanResitTimes() {
		return canResitTimes;
	}

	public void setCanResitTimes(int canResitTimes) {
		this.canResitTimes = canResitTimes;
	}

	public float getLastScore() {
		return lastScore;
	}

	public void setLastScore(float lastScore) {
		this.lastScore = lastScore;
	}

	public float getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(float currentScore) {
		this.currentScore = currentScore;
	}

	public float getBestScore() {
		return bestScore;
	}

	public void setBestScore(float bestScore) {
		this.bestScore = bestScore;
	}

	public int getLimitSeconds() {
		return limitSeconds;
	}

	public void setLimitSeconds(int limitSeconds) {
		this.limitSeconds = limitSeconds;
	}

	public float getPassScore() {
		return passScore;
	}

	public void setPassScore(float passScore) {
		this.passScore = passScore;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		// Trimming happens on write, so a caller that sets a value of 19 or more characters reads
		// back only its 13-character middle.
		this.beginTime = formatTimeDigital(beginTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = formatTimeDigital(endTime);

	}

	public boolean isHasCourseHours() {
		return hasCourseHours;
	}

	public void setHasCourseHours(boolean hasCourseHours) {
		this.hasCourseHours = hasCourseHours;
	}

	/**
	 * Paired with setIsEnoughHours; both read and write the isEnoughHours field, which is separate
	 * from hasCourseHours.
	 */
	public boolean isEnoughHours() {
		return isEnoughHours;
	}

	public void setIsEnoughHours(boolean isEnoughHours) {
		this.isEnoughHours = isEnoughHours;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Stores the server time string as given, without the trimming applied to beginTime and
	 * endTime.
	 */
	public void setServerTime(String servertime) {
		this.serverTime = servertime;
	}


}
