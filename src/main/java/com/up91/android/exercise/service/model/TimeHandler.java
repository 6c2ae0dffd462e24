/*
 * Times how long is spent on each question using one shared instance. start records an entry
 * moment and rebases the Chronometer, and stop or getAnswerCostTime closes the open interval and
 * adds its milliseconds to a per-question total. mLatestIn, mLatestOut and mBase carry state
 * across these calls, so the Chronometer continues from its earlier value after a pause. A
 * question id of 0 means nothing is being timed.
 */
package com.up91.android.exercise.service.model;

import android.os.SystemClock;
import android.widget.Chronometer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类，计算每一道题的做题时间。
 */

public class TimeHandler implements Serializable{

	/**
	 * A single shared object. newSingleInstance resets it, so every holder sees the cleared state.
	 */
	private static final TimeHandler INSTANCE = new TimeHandler();

	private boolean isUserPause;

	private long mBase;

	private long mLatestIn;

	private long mLatestOut;

	private int mCurrentQuestionId;

	/**
	 * Milliseconds per question id, summed over every timed interval for that question.
	 */
	private Map<Integer, Long> mAnswerCostTimes = new HashMap<Integer, Long>();

	private TimeHandler(){}

	public static TimeHandler newSingleInstance() {
		INSTANCE.clearAll();
		return INSTANCE;
	}

	/**
	 * Closes any open interval first, so the total includes time up to now. As a side effect
	 * timing stops, and isStop returns true afterwards.
	 */
	public static long getAnswerCostTime(int questionId) {
		INSTANCE.computeCostTime();
		if (INSTANCE.mAnswerCostTimes.containsKey(questionId)) {
			return INSTANCE.mAnswerCostTimes.get(questionId);
		}
		return 0;
	}

	private void clearAll() {
		mBase = 0;
		mLatestIn = 0;
		mLatestOut = 0;
		mCurrentQuestionId = 0;
		isUserPause = false;
		mAnswerCostTimes.clear();
	}
	/**
	 * App恢复时，需要重新计算Base，保证继前一次时间继续进行。
	 */
	public void recoverState(Chronometer chronometer) {
		if (chronometer == null) {
			return;
		}
		//什么都没操作的时候，如果App在后台切换到前台，不可计时
		if (isUserPause()) {
			mLatestIn = SystemClock.elapsedRealtime();
			//重算计时器基数，使它能继续继续之前的时间
			computeBase(chronometer, mLatestIn);
			mLatestOut = mLatestIn;
		}
	}

	/**
	 * 是否激活了暂停，不包括切服的状态切换。
	 */
	public boolean isUserPause() {
		return this.isUserPause;
	}

	public boolean isStop() {
		return mCurrentQuestionId == 0;
	}

	/**
	 * Flips between running and stopped. isUserPause is then true exactly when this call stopped
	 * the timer.
	 */
	public void toggleFromUser(Chronometer chronometer, int questionId) {
		if (mCurrentQuestionId != 0) {
			stop(chronometer);
		} else {
			start(chronometer, questionId);
		}
		this.isUserPause = (mCurrentQuestionId == 0);
	}

	/**
	 * Closes the current question's interval first, so its time is saved before the new id takes
	 * over.
	 */
	public void start(Chronometer chronometer, int questionId) {
		if (mCurrentQuestionId != 0) {
			stop(chronometer);
		}
		this.mCurrentQuestionId = questionId;
		this.mLatestIn = SystemClock.elapsedRealtime();
		computeBase(chronometer, this.mLatestIn);
		setChronometerStyle(chronometer, false);
		chronometer.start();
	}


	/**
	 * On the first start, mBase and mLatestOut are 0, so the base is the current moment. Later the
	 * base moves forward by the time spent stopped. For example, start at 1000 and stop at 5000,
	 * and the display shows 4000. Restarting at 8000 gives base 1000+3000=4000, so the display
	 * continues from 4000.
	 */
	private void computeBase(Chronometer chronometer, long moment) {
		if (mBase != 0) {
			chronometer.setBase(mBase);
		}
		long base = chronometer.getBase();
		if (mLatestOut != 0) {
			base += (moment - mLatestOut);
		} else {
			base = moment - mBase;
		}

		chronometer.setBase(base);
		mBase = base;
	}

	public void stop(Chronometer chronometer) {
		this.computeCostTime();
		if (chronometer != null) {
			setChronometerStyle(chronometer, true);
			chronometer.stop();
		}
	}

	/**
	 * Returns at once when nothing is running, so repeated calls never count an interval twice.
	 */
	private void computeCostTime() {
		if (mCurrentQuestionId == 0) {
			return;
		}
		this.mLatestOut = SystemClock.elapsedRealtime();
		long costTime = this.mLatestOut - this.mLatestIn;
		if (mAnswerCostTimes.containsKey(this.mCurrentQuestionId)) {
			//已经存在则累加时间
			costTime += mAnswerCostTimes.get(this.mCurrentQuestionId);
		}
		mAnswerCostTimes.put(this.mCurrentQuestionId, costTime);
		this.mCurrentQuestionId = 0;
	}

	private void setChronometerStyle(Chronometer chronometer, boolean stop) {
	}
}
