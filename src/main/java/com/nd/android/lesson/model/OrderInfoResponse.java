/*
 * Jackson binds an order reply here. Unknown keys are skipped, and an absent key leaves its
 * default: null for the id and simple result, 0 for status and amount.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Result of creating or reading an order: id, status, amount and the pay SDK's simple result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfoResponse implements Serializable {
    /**
     * A string id, so it is compared with equals() and not as a number.
     */
    @JsonProperty("order_id")
    private String orderId;
    /**
     * A numeric status whose codes are not defined here. A missing key reads as 0.
     */
    @JsonProperty("order_status")
    private int orderStatus;
    /**
     * A double bound straight from the JSON number.
     */
    @JsonProperty("amount")
    private double amount;
    /**
     * Kept as the raw string the server sends. It is not parsed here.
     */
    @JsonProperty("simple_result")
    private String simpleResult;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSimpleResult() {
        return simpleResult;
    }

    public void setSimpleResult(String simpleResult) {
        this.simpleResult = simpleResult;
    }
}
