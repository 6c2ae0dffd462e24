/*
 * Wraps a JSON list response with AddressInfo entries under items and a count value, and toString
 * prints both. count is stored exactly as received and is not derived from the size of the list.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class AddressWrapper implements Serializable {

    @JsonProperty("items")
    private List<AddressInfo> items;
    @JsonProperty("count")
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AddressInfo> getItems() {
        return items;
    }

    public void setItems(List<AddressInfo> items) {
        this.items = items;
    }


    @Override
    public String toString() {
        return "AddressWrapper{" +
                "items=" + items +
                ", count=" + count +
                '}';
    }

}
