/*
 * Serializable record of one exam as seen by one user: title, start and end times, the user's
 * result status, and required and elective course-hour totals with a per-course Hours list. Start
 * and end times pass through formatTimeDigital when set. examDuration later parses those trimmed
 * strings as millisecond counts and renders a GMT+8 range through DateFormatUtil. The rest is
 * plain getters and setters with no checks, plus an isExpanded flag held for display state.
 */
package com.nd.hy.android.exercise.exam.data;

import com.nd.hy.android.exercise.exam.util.DateFormatUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Deprecated
public class ExamInfo implements Serializable {

	/**
	 * 标题
	 */
	private String title;

	/***
	 * 考试开始时间
	 */
	private String beginTime;

	/**
	 * 考试结束时间
	 */
	private String endTime;

	/**
	 * 未参与考试
	 */
	public static final int EXAM_USER_STATUS_UN_JOIN = 0;

	/**
	 * 参与考试,但未通过
	 */
	public static final int EXAM_USER_STATUS_UN_PASS = 1;

	/**
	 * 考试成绩已通过
	 */
	public static final int EXAM_USER_STATUS_PASS = 2;

	/**
	 * 考试成绩核查中
	 */
	public static final int EXAM_USER_STATUS_WAIT_CORRECT = 3;

	/**
	 * 考试状态
	 */
	private int userStatus;

	private int examType;
	
	private String userId;
	
	private String targetId;
	
	private boolean hasCourseHours;
	
	/**
	 * Defaults to false; setExpanded and setIsExpanded both write this one field.
	 */
	private boolean isExpanded = false;

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * Each constant stores a numeric code through its constructor: 1 for required, 2 for elective
	 * and 3 for the current course.
	 */
	public enum HourType {
		REQUIRED(1), // 必修

		OPTIONAL(2), // 选修

		CURRENTCOURSE(3);// 当前课程

		private int type;

		HourType(int type) {
			this.type = type;
		}
	}

	/**
	 * 课程学时信息列表
	 */
	private List<Hours> hoursDetail;
	/**
	 * 必修已完成
	 */
	private float requireLearn;

	/**
	 * 必修总学时
	 */
	private float requireTotal;

	/**
	 * 选修已完成
	 */
	private float optionalLearn;

	/**
	 * 选修总学时
	 */
	private float optionalTotal;

	/**
	 * Keeps the 13 characters at indices 6 through 18 when the input has at least 19 characters,
	 * and returns shorter input unchanged; for example a 25-character string yields 13 characters
	 * and an 18-character one comes back whole. A null argument throws NullPointerException.
	 */
	public String formatTimeDigital(String str) {
		if (str.length() >= 19) {
			return str.substring(6, 19);
		}
		return str;
	}
	
	/**
	 * Returns an empty string when either time is unset; otherwise each stored string is read as
	 * epoch milliseconds, so a value that is not plain digits after trimming throws
	 * NumberFormatException.
	 */
	public String examDuration() {
		if (beginTime == null || endTime == null) {
			return "";
		} else {
			return DateFormatUtil.formatMinuteGmt8(new Date(Long.valueOf(beginTime)))+" - "+ DateFormatUtil.formatMinuteGmt8(new Date(Long.valueOf(endTime)));
		}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		// The trimmed value, not the raw input, is stored, and examDuration relies on it being
		// numeric.
		this.beginTime = formatTimeDigital(beginTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = formatTimeDigital(endTime);
	}

	public boolean isCourseExam() {
		return isCourseExam;
	}

	public void setIsCourseExam(boolean isCourseExam) {
		this.isCourseExam = isCourseExam;
	}

	/**
	 * 是否关联课程
	 */
	private boolean isCourseExam;

	public int getExamType() {
		return examType;
	}

	public void setExamType(int type) {
		this.examType = type;
	}

	public boolean isHasCourseHours() {
		return hasCourseHours;
	}

	public void setHasCourseHours(boolean hasCourseHours) {
		this.hasCourseHours = hasCourseHours;
	}

	public List<Hours> getHoursDetail() {
		return hoursDetail;
	}

	public void setHoursDetail(List<Hours> hoursDetail) {
		this.hoursDetail = hoursDetail;
	}

	public float getRequireLearn() {
		return requireLearn;
	}

	public void setRequireLearn(float requireLearn) {
		this.requireLearn = requireLearn;
	}

	public float getRequireTotal() {
		return requireTotal;
	}

	public void setRequireTotal(float requireTotal) {
		this.requireTotal = requireTotal;
	}

	public float getOptionalLearn() {
		return optionalLearn;
	}

	public void setOptionalLearn(float optionalLearn) {
		this.optionalLearn = optionalLearn;
	}

	public float getOptionalTotal() {
		return optionalTotal;
	}

	public void setOptionalTotal(float optionalTotal) {
		this.optionalTotal = optionalTotal;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	private int unitId;
	private int examId;
	private int targetExamId;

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

	public void setIsExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

}
