/*
 * Serializable per-course hour entry holding a course id, title, type code, total hours and hours
 * already learned, used as the element type of ExamInfo's hoursDetail list, with no validation.
 */
package com.nd.hy.android.exercise.exam.data;

import java.io.Serializable;

public class Hours implements Serializable {

	private int courseId;
	private String useTitle;

	private float courseHours; // 总学时
	private float learnHours; // 已完成学时

	private int courseType;
	
	public String getUseTitle() {
		return useTitle;
	}

	/**
	 * Despite the setter's spelling, the value lands in useTitle, the field getUseTitle returns.
	 */
	public void setUseTile(String useTile) {
		this.useTitle = useTile;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public float getCourseHours() {
		return courseHours;
	}

	public void setCourseHours(float courseHours) {
		this.courseHours = courseHours;
	}

	public float getLearnHours() {
		return learnHours;
	}

	public void setLearnHours(float learnHours) {
		this.learnHours = learnHours;
	}

	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}
}
