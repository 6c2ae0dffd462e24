/*
 * One line of an order as bound from JSON: the sub-resource id and title plus amount and num, each
 * with a plain getter and setter. No total is computed here; amount and num are kept exactly as
 * received.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OrderDetail implements Serializable {

    @JsonProperty("res_sub_id")
    private long resSubId;

    @JsonProperty("res_sub_title")
    private String resSubTitle;

    @JsonProperty("amount")
    private int amount;

    @JsonProperty("num")
    private int num;


    public long getResSubId() {
        return resSubId;
    }

    public String getResSubTitle() {
        return resSubTitle;
    }

    public int getAmount() {
        return amount;
    }

    public int getNum() {
        return num;
    }

    public void setResSubId(long resSubId) {
        this.resSubId = resSubId;
    }

    public void setResSubTitle(String resSubTitle) {
        this.resSubTitle = resSubTitle;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
