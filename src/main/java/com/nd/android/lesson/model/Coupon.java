/*
 * Represents a user's coupon read from JSON, with amounts in fen and the begin and end times kept
 * as strings. Display getters build text on each call: prices are divided by 100 with at most two
 * decimals, and dates are reformatted as yyyy-MM-dd through DateUtil and TimeUtil. isTimeArrive
 * and isExpired compare the parsed begin or end time with AssistSession's server time, so their
 * results change as that time advances.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Coupon implements Serializable {

    /**
     * userCouponId maps the JSON id key, while couponId maps coupon_id, so the two hold separate
     * values.
     */
    @JsonProperty("id")
    private int userCouponId;

    @JsonProperty("coupon_id")
    private int couponId;

    @JsonProperty("title")
    private String title;
    @JsonProperty("price")
    private int price;  //以分为单位
    private String showPrice ="0.00";
    private String showLimitPrice ="0.0";

    /**
     * A limit price of 0 returns showLimitPrice unchanged: initially "0.0", or whatever
     * setShowLimitPrice stored. Otherwise the limit is divided by 100, so 5000 gives "50" and 1999
     * gives "19.99".
     */
    public String getShowLimitPrice() {
        int p = getLimitPrice();
        NumberFormat df =new DecimalFormat("##.##");
        if(p != 0){
            double pp = (double)p/100;
            showLimitPrice = df.format(pp);
        }

        return showLimitPrice;
    }

    public void setShowLimitPrice(String showLimitPrice) {
        this.showLimitPrice = showLimitPrice;
    }

    /**
     * Always recomputed from price, so 0 gives "0" rather than the initial "0.00", and 1550 gives
     * "15.5".
     */
    public String getShowPrice() {
        int p = getPrice();
        NumberFormat df =new DecimalFormat("##.##");
        double pp = (double)p/100;
        showPrice = df.format(pp);
        return showPrice;
    }

    @JsonProperty("limit_price")
    private int limitPrice; //以分为单位

    @JsonProperty("limit_type")
    private int limitType;

    @JsonProperty("limit_count")
    private int limitCount;

    @JsonProperty("begin_time")
    private String beginTime;
    @JsonProperty("end_time")
    private String endTime;


    @JsonProperty("status")
    private int status;

    private boolean isExpired =false;
    private boolean isTimeArrive =true;



    @JsonProperty("remark")
    private String remark;


    @JsonProperty("usable")
    private int usable;


    public boolean isTimeArrive() {
        // True once the parsed beginTime in milliseconds is at or before the server time.
        long nowMills = AssistSession.getInstance().getServerTime();
        return DateUtil.formatLong(beginTime) <= nowMills;
    }

    public void setIsTimeArrive(boolean isTimeArrive) {
        this.isTimeArrive = isTimeArrive;
    }

    @JsonProperty("fit_for_course")
    private int fitForCourse;

    public int getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(int userCouponId) {
        this.userCouponId = userCouponId;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(int limitPrice) {
        this.limitPrice = limitPrice;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * Returns the date reformatted as yyyy-MM-dd, not the raw value passed to setBeginTime.
     */
    public String getBeginTime() {
        return TimeUtil.dateToString(DateUtil.format(beginTime),"yyyy-MM-dd");
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Same as getBeginTime but for endTime.
     */
    public String getEndTime() {
        return TimeUtil.dateToString(DateUtil.format(endTime),"yyyy-MM-dd");
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isExpired() {
        // True when endTime is at or before the server time, so a coupon counts as expired from
        // the exact end instant.
        long nowMills = AssistSession.getInstance().getServerTime();
        return DateUtil.formatLong(endTime) <= nowMills;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public int getFitForCourse() {
        return fitForCourse;
    }

    public void setFitForCourse(int fitForCourse) {
        this.fitForCourse = fitForCourse;
    }

    public int getUsable() {
        return usable;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }
}
