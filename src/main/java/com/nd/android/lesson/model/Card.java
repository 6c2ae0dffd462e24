/*
 * Jackson binds one course card from JSON, ignoring unknown keys. Every field is a plain getter
 * and setter pair with no derived values and no checks between fields.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A card of a special's course list: flat sale fields plus the business param JSON of the course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Card implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    /**
     * sub_title keeps the JSON key's snake_case in both the field and its accessors, unlike the
     * other fields.
     */
    @JsonProperty("sub_title")
    private String sub_title;
    /**
     * buy_count and buy_count_limit arrive as separate ints, and the card keeps both exactly as
     * given without comparing them.
     */
    @JsonProperty("buy_count")
    private int buyCount;
    @JsonProperty("buy_count_limit")
    private int buyCountLimit;
    /**
     * status is stored as the raw int from the response; nothing in this class interprets its
     * values.
     */
    @JsonProperty("status")
    private int status;
    @JsonProperty("business_id")
    private int businessId;
    @JsonProperty("business_type")
    private int businessType;
    /**
     * business_tags arrives as one string, not a list, and is stored unsplit.
     */
    @JsonProperty("business_tags")
    private String businessTags;
    /**
     * business_param is kept as a raw JSON string. The card never parses it, so callers that need
     * the course details must parse it themselves.
     */
    @JsonProperty("business_param")
    private String businessParam;
    /**
     * custom_price is a string, while the max, min and original prices are ints, so code that
     * compares or formats prices must handle the two types separately.
     */
    @JsonProperty("custom_price")
    private String customPrice;
    /**
     * max_price and min_price are taken as sent; nothing here checks that min does not exceed max
     * or original_price.
     */
    @JsonProperty("max_price")
    private int maxPrice;
    @JsonProperty("min_price")
    private int minPrice;
    @JsonProperty("original_price")
    private int originalPrice;
    /**
     * The sale begin and end times are stored as the strings sent, with no parsing and no check
     * that the end follows the begin.
     */
    @JsonProperty("sale_begin_time")
    private String saleBeginTime;
    @JsonProperty("sale_end_time")
    private String saleEndTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public int getBuyCountLimit() {
        return buyCountLimit;
    }

    public void setBuyCountLimit(int buyCountLimit) {
        this.buyCountLimit = buyCountLimit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getBusinessTags() {
        return businessTags;
    }

    public void setBusinessTags(String businessTags) {
        this.businessTags = businessTags;
    }

    public String getBusinessParam() {
        return businessParam;
    }

    public void setBusinessParam(String businessParam) {
        this.businessParam = businessParam;
    }

    public String getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(String customPrice) {
        this.customPrice = customPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSaleBeginTime() {
        return saleBeginTime;
    }

    public void setSaleBeginTime(String saleBeginTime) {
        this.saleBeginTime = saleBeginTime;
    }

    public String getSaleEndTime() {
        return saleEndTime;
    }

    public void setSaleEndTime(String saleEndTime) {
        this.saleEndTime = saleEndTime;
    }
}
