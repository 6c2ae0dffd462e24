/*
 * Serializable holder for a batch of question ids, a serial id string and a remaining count. All
 * three start unset, null or 0, and change only through their setters.
 */
package com.up91.android.exercise.service.model.brush;

import java.io.Serializable;
import java.util.ArrayList;

public class BrushQuestionIds implements Serializable {
	private ArrayList<Integer> questionIds;

	private String serialId;

	private int remainCount;

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public ArrayList<Integer> getQuestionIds() {
		return questionIds;
	}

	public void setQuestionIds(ArrayList<Integer> questionIds) {
		this.questionIds = questionIds;
	}
}
