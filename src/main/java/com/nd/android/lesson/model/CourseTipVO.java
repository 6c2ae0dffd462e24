/*
 * Carries a special exam id paired with a tip text, both read from JSON by Jackson through the
 * annotated private fields.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

//专项考试选课
public class CourseTipVO implements Serializable {
    @JsonProperty("special_id")
    private int specialId;

    @JsonProperty("tip")
    private String tip;

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
