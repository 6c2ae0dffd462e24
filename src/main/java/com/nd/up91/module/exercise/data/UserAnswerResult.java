/*
 * Counts for a graded paper (total, done and right questions) plus a percentage rate.
 */
package com.nd.up91.module.exercise.data;

import java.io.Serializable;

public class UserAnswerResult implements Serializable {

	private int mTotalCnt;
	private int mDoneCnt;
	private int mRightCnt;
	private int mRate;
	
	
	
	public int getTotalCnt() {
		return mTotalCnt;
	}
	
	public void setTotalCnt(int totalcnt) {
		this.mTotalCnt = totalcnt;
	}
	
	public int getDoneCnt() {
		return this.mDoneCnt;
	}
	
	public void setDoneCnt(int donecnt) {
		this.mDoneCnt = donecnt;
	}
	
	public int getRightCnt() {
		return this.mRightCnt;
	}
	
	public void setRightCnt(int rightcnt) {
		this.mRightCnt = rightcnt;
	}
	
	
	/**
	 * With a positive total the rate is recomputed as right over total in percent, truncated: 2 of
	 * 3 gives 66. The stored value is returned only when the total is 0 or it already matches.
	 */
	public int getRate() {
		if(this.mTotalCnt > 0) {
			int rate = (int)((float)this.mRightCnt / this.mTotalCnt * 100.0F);
			if(rate != this.mRate) {
				return rate;
			}
		}
		
		return this.mRate;
	}
	
	public void setRate(int rate) {
		this.mRate = rate;
	}
	
}
