/*
 * Binds one page of book orders from JSON, taking the items array and the count and ignoring other
 * keys.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of the user's book orders with the count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookOrderWapper implements Serializable {
    @JsonProperty("items")
    private List<MyBook> items;
    /**
     * count is taken straight from the response and is not derived from items, so it can differ
     * from items.size().
     */
    @JsonProperty("count")
    private int count;

    public List<MyBook> getItems() {
        return items;
    }

    public void setItems(List<MyBook> items) {
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
