/*
 * Wraps one page of course evaluations. Jackson fills items and count from the keys of the same
 * names, while courseTotalEvaluate has no JSON key and is attached through its setter.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class CourseEvaluates implements Serializable {

	@JsonProperty("items")
	private List<CourseEvaluate> items;

	/**
	 * Read from the payload on its own, so it need not equal items.size().
	 */
	@JsonProperty("count")
	private int count;
	
	private CourseTotalEvaluate courseTotalEvaluate;
	
	
	public CourseTotalEvaluate getCourseTotalEvaluate() {
		return courseTotalEvaluate;
	}

	public void setCourseTotalEvaluate(CourseTotalEvaluate courseTotalEvaluate) {
		this.courseTotalEvaluate = courseTotalEvaluate;
	}

	public void setItems(List<CourseEvaluate> items) {
		this.items = items;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<CourseEvaluate> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}

}
