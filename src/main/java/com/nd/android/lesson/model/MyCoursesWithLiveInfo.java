/*
 * Jackson binds a page of my courses, with "items" as the list and "count" as the total. Unknown
 * keys are skipped, and the page is Serializable so it can be passed on whole.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of my courses (with teacher and live time fields) and the total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyCoursesWithLiveInfo implements Serializable {
    /**
     * Null when the reply leaves items out.
     */
    @JsonProperty("items")
    private List<MyCourseItem> items;
    /**
     * The server total, not items.size(). It is 0 when absent.
     */
    @JsonProperty("count")
    private int totalCount;

    public List<MyCourseItem> getItems() {
        return items;
    }

    public void setItems(List<MyCourseItem> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
