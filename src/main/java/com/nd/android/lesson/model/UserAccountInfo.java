/*
 * Three int values, each 0 until its setter runs; unlike the neighbouring models it has no JSON
 * key annotations, so any mapping relies on the accessor names.
 */
package com.nd.android.lesson.model;

import java.io.Serializable;

/**
 * 包含优惠券折扣及使用的id、用户账户的余额
 */
public class UserAccountInfo implements Serializable{

    private int couponPrice;
    private int balance;
    private int userCouponId;

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(int userCouponId) {
        this.userCouponId = userCouponId;
    }
}
