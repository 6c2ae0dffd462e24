/*
 * Jackson binds a page of course cards, with "items" as the list and "count" as the total. Other
 * keys are ignored, and the page can be passed on through Java serialization.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of course cards of a special with the total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagerCard implements Serializable {
    /**
     * Null when the reply has no items key.
     */
    @JsonProperty("items")
    private List<Card> items;
    /**
     * The total across pages. It is 0 when absent.
     */
    @JsonProperty("count")
    private int totalCount;

    public List<Card> getItems() {
        return items;
    }

    public void setItems(List<Card> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
