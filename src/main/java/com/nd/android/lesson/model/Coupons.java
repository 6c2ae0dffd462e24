/*
 * Jackson binds a coupon page here, with "items" as the list and "count" as the total, and it
 * skips any other key. The object is Serializable, so a page can be handed on whole.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of the user's coupons with the total count the server reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupons implements Serializable {
    /**
     * Only this page's coupons. It stays null if the reply leaves the key out.
     */
    @JsonProperty("items")
    private List<Coupon> items;
    /**
     * The total reported by the server, not the size of items. It is 0 when absent.
     */
    @JsonProperty("count")
    private int totalCount;

    public List<Coupon> getItems() {
        return items;
    }

    public void setItems(List<Coupon> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
