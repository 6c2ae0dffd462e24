/*
 * Jackson fills the specials and the total count from "Specials" and "TotalCount", ignoring other
 * keys; only the specials can be replaced, through the setter.
 */
package com.hy.up91.android.edu.service.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the exam packages (specials) the app offers (GET /special/list).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoursePackage implements Serializable {

    @JsonProperty("Specials")
    private List<Special> specials;

    /**
     * The server's total, which can be larger than the size of this page's list.
     */
    @JsonProperty("TotalCount")
    private int totalCount;

    public List<Special> getSpecials() {
        return specials;
    }

    public void setSpecials(List<Special> specials) {
        this.specials = specials;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
