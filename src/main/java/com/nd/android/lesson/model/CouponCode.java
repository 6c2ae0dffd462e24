/*
 * Carries a coupon code together with its spin_word text as a Serializable JSON pair. Both are
 * plain fields with getters, setters and no checks.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CouponCode implements Serializable {
    @JsonProperty("coupon_code")
    private String couponCode;
    @JsonProperty("spin_word")
    private String spinWord;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getSpinWord() {
        return spinWord;
    }

    public void setSpinWord(String spinWord) {
        this.spinWord = spinWord;
    }
}
