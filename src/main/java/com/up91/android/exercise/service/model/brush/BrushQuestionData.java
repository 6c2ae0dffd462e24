/*
 * Serializable state of a practice session: catalog title, time spent, ids of wrong questions,
 * current position, several answered and right counters, and two derived percentages. The error-id
 * list starts as an empty ArrayList, but setmErrorQuestionIds can replace it with anything, null
 * included.
 */
package com.up91.android.exercise.service.model.brush;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 刷题数据
 */
public class BrushQuestionData implements Serializable {

	/** 顺序练习目录名 */
	private String catalogTitle;
	/** 刷题所使用时间 */
	private long costTime;
	/** 错题列表 */
	private List<Integer> mErrorQuestionIds = new ArrayList<Integer>();
	/** 当前题目所在进度条位置 */
	private int curQuestionPosition;
	/** 答对了几题(只限已经作过答案的题) */
	private int correctSubjectCount;
	/** 答题总数 */
	private int totalCount;
	/** 增量已作答题总数 */
	private int addHasAnswerQuestion;
	/** 增量已作答题中正确题总数 */
	private int addHasAnswerQuestionRight;
	/** 已作答题总数 */
	private int hasAnswerQuestionCount;
	/** 已作答题中正确题总数 */
	private int hasAnswerQuestionRightCount;

	/**
	 * totalCount is the divisor of getHasAnswerQuestionProgress.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getAddHasAnswerQuestionRight() {
		return addHasAnswerQuestionRight;
	}

	public void setAddHasAnswerQuestionRight(int addHasAnswerQuestionRight) {
		this.addHasAnswerQuestionRight = addHasAnswerQuestionRight;
	}

	public int getAddHasAnswerQuestion() {
		return addHasAnswerQuestion;
	}

	public void setAddHasAnswerQuestion(int addHasAnswerQuestion) {
		this.addHasAnswerQuestion = addHasAnswerQuestion;
	}

	public int getHasAnswerQuestionRightCount() {
		return hasAnswerQuestionRightCount;
	}

	public void setHasAnswerQuestionRightCount(int hasAnswerQuestionRightCount) {
		this.hasAnswerQuestionRightCount = hasAnswerQuestionRightCount;
	}

	public int getHasAnswerQuestionCount() {
		return hasAnswerQuestionCount;
	}

	public void setHasAnswerQuestionCount(int hasAnswerQuestionCount) {
		this.hasAnswerQuestionCount = hasAnswerQuestionCount;
	}

	/**
	 * Percent of questions answered, truncated toward zero: 7 of 9 gives 700/9 = 77.7, returned as
	 * 77. Float division means a totalCount of 0 gives infinity or NaN instead of an exception,
	 * and the int cast turns those into Integer.MAX_VALUE or 0.
	 */
	public int getHasAnswerQuestionProgress() {
		return (int) (hasAnswerQuestionCount * 100.0F / totalCount);
	}

	public int getHasAnswerQuestionRightProgress() {
		// With nothing answered, 0 is returned rather than dividing by zero. Otherwise, 3 right of
		// 4 answered gives 75.
		if (hasAnswerQuestionCount <= 0) {
			return 0;
		}
		return (int) (hasAnswerQuestionRightCount * 100.0F / hasAnswerQuestionCount);
	}

	public String getCatalogTitle() {
		return catalogTitle;
	}

	public void setCatalogTitle(String catalogTitle) {
		this.catalogTitle = catalogTitle;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public List<Integer> getmErrorQuestionIds() {
		return mErrorQuestionIds;
	}

	public void setmErrorQuestionIds(List<Integer> mErrorQuestionIds) {
		this.mErrorQuestionIds = mErrorQuestionIds;
	}

	public int getCurQuestionPosition() {
		return curQuestionPosition;
	}

	public void setCurQuestionPosition(int curQuestionPosition) {
		this.curQuestionPosition = curQuestionPosition;
	}

	public int getCorrectSubjectCount() {
		return correctSubjectCount;
	}

	public void setCorrectSubjectCount(int correctSubjectCount) {
		this.correctSubjectCount = correctSubjectCount;
	}

}
