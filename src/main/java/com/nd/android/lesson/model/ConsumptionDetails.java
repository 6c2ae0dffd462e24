/*
 * Jackson fills this from a paged JSON reply: "items" becomes the list and "count" the total, and
 * keys it does not know are skipped instead of failing the read. Being Serializable, a whole page
 * can go through Java serialization.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Page of balance flow records with the total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsumptionDetails implements Serializable {
    /**
     * Null, not an empty list, when the reply has no items key.
     */
    @JsonProperty("items")
    private List<ConsumptionDetail> items;
    /**
     * The server's total over all pages. It can exceed items.size() and is 0 when the key is
     * absent.
     */
    @JsonProperty("count")
    private int totalCount;

    public List<ConsumptionDetail> getItems() {
        return items;
    }

    public void setItems(List<ConsumptionDetail> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
