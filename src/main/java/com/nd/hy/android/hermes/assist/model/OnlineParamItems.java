/*
 * Wraps the list of OnlineParam entries read from the JSON key Items. toString renders that list,
 * or null when it is unset.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 在线参数，包含一个列表 Items
 */
public class OnlineParamItems implements Serializable {

    @JsonProperty("Items")
    private List<OnlineParam> items;

    public List<OnlineParam> getItems() {
        return items;
    }

    public void setItems(List<OnlineParam> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "OnlineParamItems{" +
                "items=" + items +
                '}';
    }
}
