/*
 * Gathers what a purchase flow needs about one course: its type, id, chapters, bought chapter ids,
 * price strategy, free chapters and book-sale counters. It has no JSON or column annotations, so
 * instances are filled by code through the setters, and Serializable lets them be passed as one
 * object. Three methods derive values. One totals the prices of chapters not marked as
 * whole-course. One gives the strategy's sale price, or 0 when there is no strategy. One reports a
 * book purchase whenever buyCount is above zero.
 */
package com.nd.android.lesson.model;

import java.io.Serializable;
import java.util.List;

public class CoursePayInfo implements Serializable{
	
	

	private int type;//int 	课程或者直播间 1点播 2直播
	private long courseId;//int64 	课程ID
	private List<Chapter> chapters;
	private boolean hasPackage;
	
	private long currentBuyId;
	

	
	private List<Integer> buyChapterIds;
	
	private PriceStrategy priceStrategy;
	
	private List<Chapter> mFreeChpters;
	
	private String courseUrl;
	
	private String courseTitle;
	
	/**
	 * Holds only the result of the latest getTotalChapterPrice call; this class has no setter for
	 * it.
	 */
	private int totalChapterPrice;
	
	private int productType;				// 其他产品，书籍标记
	
	private int canSaleCount;
	
	private int buyCount;
	
	private boolean mIsAuditionCourse;
	
	private boolean isOpenBank;				// 是否开启银行提示
	
	

	/**
	 * Recomputes the total on every call, resetting the field to 0 first so that repeated calls do
	 * not add up. Null or empty chapters give 0. Chapters whose isAll() is true are skipped:
	 * prices 10 and 20 plus an isAll chapter priced 30 give 30.
	 */
	public int getTotalChapterPrice() {
		totalChapterPrice = 0;
		if(getChapters()==null || getChapters().size()<=0)
			return totalChapterPrice;
		for(Chapter chapter:getChapters()){
			if(!chapter.isAll()){
				totalChapterPrice+=chapter.getPrice();
			}
		}
		return totalChapterPrice;
	}


	public boolean isHasPackage() {
		return hasPackage;
	}


	public void setHasPackage(boolean hasPackage) {
		this.hasPackage = hasPackage;
	}


	public String getCourseUrl() {
		return courseUrl;
	}


	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}


	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
	
	 public String getCourseTitle() {
			return courseTitle;
	 }

	
	public void setPriceStrategy(PriceStrategy priceStrategy) {
		this.priceStrategy = priceStrategy;
	}

	
	public void setBuyChapterIds(List<Integer> buyChapterIds) {
		this.buyChapterIds = buyChapterIds;
	}

	public void setCurrentBuyId(long currentBuyId) {
		this.currentBuyId = currentBuyId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}


	public PriceStrategy getPriceStrategy() {
		return priceStrategy;
	}

	
	public List<Integer> getBuyChapterIds() {
		return buyChapterIds;
	}


	public long getCurrentBuyId() {
		return currentBuyId;
	}

	public long getCourseId() {
		return courseId;
	}

	public int  getType() {
		return type;
	}

	public List<Chapter> getChapters() {
		return chapters;
	}
	
	public List<Chapter> getFreeChpters(){
		return mFreeChpters;
	}

	public void setFreeChpters(List<Chapter> mFreeChpters) {
		this.mFreeChpters = mFreeChpters;
	}

	public int getProductType() {
		return productType;
	}


	public void setProductType(int productType) {
		this.productType = productType;
	}
	
	public boolean isAuditionCourse(){
		return mIsAuditionCourse;
	}
	
	public void setAuditionCourse(boolean isAuditionCourse){
		mIsAuditionCourse = isAuditionCourse;
	}
	
	public boolean  isOpenBank(){
		return isOpenBank;
	}
	
	public void setOpenBank(boolean isOpenBank){
		this.isOpenBank = isOpenBank; 
	}
	
	public int getCanSaleCount(){
		return canSaleCount;
	}
	
	public void setCanSaleCount(int canSaleCount){
		this.canSaleCount = canSaleCount;
	}
	
	public int getBuyCount(){
		return buyCount;
	}
	
	public void setBuyCount(int buyCount){
		this.buyCount = buyCount;
	}
	
	/**
	 * Delegates to the price strategy's sale price; when no strategy is set it returns 0 instead
	 * of failing.
	 */
	public int getsSalePrice(){
		if(priceStrategy!=null)
			return priceStrategy.getSalePrice();
		else
			return 0;
	}
	
	/**
	 * A buyCount of 1 or more counts as a book purchase; 0 or a negative count gives false.
	 */
	public boolean isBookShopping(){
		return buyCount>0;
	}

}
