/*
 * Describes a course's purchase state read from JSON: whether it is valid, the valid_date text and
 * the ids of bought chapters.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class CourseBuyInfo implements Serializable {

    @JsonProperty("valid")
    private boolean valid;

    /**
     * validDays maps the valid_date key and holds its string as received.
     */
    @JsonProperty("valid_date")
    private String validDays;

    public String getValidDays() {
        return validDays;
    }

    public void setValidDays(String validDays) {
        this.validDays = validDays;
    }


    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Ids arrive as Integer values, and the list is left null when the key is absent.
     */
    @JsonProperty("buy_chapter_ids")
    private List<Integer> buyChapterIds;

    public List<Integer> getBuyChapterIds() {
        return buyChapterIds;
    }

    public void setBuyChapterIds(List<Integer> buyChapterIds) {
        this.buyChapterIds = buyChapterIds;
    }
}
