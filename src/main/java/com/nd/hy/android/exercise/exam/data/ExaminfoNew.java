/*
 * Serializable exam record with score, resit, time-limit and status fields, kept as plain values
 * with no checks. The three time fields are stored exactly as given and converted only on read.
 * Each time getter passes its string to JsonDateParser.parseMillis, which takes the digits after
 * the opening parenthesis, and wraps them in a new Date, so any offset in the string is ignored.
 */
package com.nd.hy.android.exercise.exam.data;

import com.nd.hy.android.exercise.exam.util.JsonDateParser;

import java.io.Serializable;
import java.util.Date;

public class ExaminfoNew implements Serializable {

	private int examId;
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
	private String userBeginExamTime;
	private int userStatus;
	private String serverTime;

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

	/**
	 * Builds a new Date on every call; an unset (null) beginTime, or a string without the
	 * parenthesis markers, makes parseMillis throw.
	 */
	public Date getBeginTime() {
		return new Date(JsonDateParser.parseMillis(beginTime));
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return new Date(JsonDateParser.parseMillis(endTime));
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Unlike the other time fields, this value is returned as the raw string without parsing.
	 */
	public String getUserBeginExamTime() {
		return userBeginExamTime;
	}

	public void setUserBeginExamTime(String userBeginExamTime) {
		this.userBeginExamTime = userBeginExamTime;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Parsed the same way as getBeginTime on every call, so repeated calls return separate Date
	 * objects.
	 */
	public Date getServerTime() {
		return new Date(JsonDateParser.parseMillis(serverTime));
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}
}
