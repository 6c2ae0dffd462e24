/*
 * Jackson binds a page of recommended courses, with "items" as the list and "count" as the total.
 * Unknown keys are skipped, and the page can be passed on through Java serialization.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of recommended courses with the total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRecommendedList implements Serializable {
    /**
     * The entries of this page only. It is null when the key is missing.
     */
    @JsonProperty("items")
    private List<CourseRecommended> items;
    /**
     * The server's overall count, independent of items.size(). It is 0 when absent.
     */
    @JsonProperty("count")
    private int totalCount;

    public List<CourseRecommended> getItems() {
        return items;
    }

    public void setItems(List<CourseRecommended> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
