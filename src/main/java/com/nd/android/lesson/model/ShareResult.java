/*
 * Result of sharing a course as read from JSON: the course id, a discountShared value and a
 * buyFlag, all ints kept as received, with plain getters and setters. This class attaches no
 * meaning to the flag values.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ShareResult implements Serializable {

    @JsonProperty("course_id")
    private int courseId;

    @JsonProperty("discount_shared")
    private int discountShared;

    @JsonProperty("buy_flag")
    private int buyFlag;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getDiscountShared() {
        return discountShared;
    }

    public void setDiscountShared(int discountShared) {
        this.discountShared = discountShared;
    }

    public int getBuyFlag() {
        return buyFlag;
    }

    public void setBuyFlag(int buyFlag) {
        this.buyFlag = buyFlag;
    }
}
