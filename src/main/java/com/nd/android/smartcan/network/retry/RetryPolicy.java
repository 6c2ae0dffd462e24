package com.nd.android.smartcan.network.retry;

import android.os.SystemClock;

import com.nd.android.smartcan.network.exception.PerformException;

public class RetryPolicy implements Cloneable {

	/**
	 * Shared mutable instance; callers should clone it before calling retry, since retry changes
	 * its count.
	 */
	public static RetryPolicy NONE = new RetryPolicy(0, 0);

	/** 当前的重试次数 */
	private int mCurrentRetryCount;

	/** 最大的重试次数 */
	private int mMaxNumRetries;

	/** 重试前的等待时间，单位毫秒 */
	private int mRetryWaitTime;

	/**
	 * Constructs a new retry policy.
	 * 
	 * @param retryCount
	 *            The maximum number of retries.
	 * @param retryWaitTime
	 *            The wait time before each retry, in milliseconds.
	 */
	public RetryPolicy(int retryCount, int retryWaitTime) {
		mMaxNumRetries = retryCount;
		mRetryWaitTime = retryWaitTime;
	}

	/**
	 * 重试前的等待时间
	 */
	public int getWaitTime() {
		return mRetryWaitTime;
	}
	
	/**
	 * 返回当前重试次数
	 */
	public int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}
	
	public void setMaxNumRetries(int maxNum) {
		mMaxNumRetries = maxNum;
	}
	
	public void setRetryWaitTime(int millis) {
		mRetryWaitTime = millis;
	}

	/**
	 * 执行一次重试
	 * 
	 * @param error
	 *            the error to retry
	 * @throws PerformException
	 *             in case of exceeding the maximum number of retries
	 */
	public void retry(PerformException error) throws PerformException {
		// The count is raised before checking, so with a maximum of 2 the first two calls sleep
		// and the third rethrows the error.
		mCurrentRetryCount++;
		if (!hasAttemptRemaining()) {
			throw error;
		} else if (mRetryWaitTime > 0) {
			SystemClock.sleep(mRetryWaitTime);
		}
	}

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	protected boolean hasAttemptRemaining() {
		// Uses <= so that a maximum of 0 (as in NONE) rethrows on the first call.
		return mCurrentRetryCount <= mMaxNumRetries;
	}

	@Override
	public RetryPolicy clone() {
		try {
			// The clone keeps the current retry count, so cloning a used policy does not restart
			// it.
			return (RetryPolicy) super.clone();
		} catch (CloneNotSupportedException e) {
			// Fallback copy starts with a retry count of zero.
			return new RetryPolicy(mMaxNumRetries, mRetryWaitTime);
		}
	}
}
