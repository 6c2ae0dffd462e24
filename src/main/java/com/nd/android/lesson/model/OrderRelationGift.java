/*
 * Jackson binds one gift group of an order: its type code, a name and its items. Unknown keys are
 * skipped, and absent fields stay 0 or null.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Gifts that come with an order: type (1 course, 2 e-book, 3 question bank, 4 coupon), name and items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderRelationGift implements Serializable {
    /**
     * A numeric code. The codes are listed in the class comment, and 0 means the key was absent.
     */
    @JsonProperty("prize_type")
    private int prizeType;
    @JsonProperty("gift_name")
    private String giftName;
    /**
     * The prizes of this group. It is null, not empty, when the reply has no prize_items.
     */
    @JsonProperty("prize_items")
    private List<Prize> prizeItems;

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public List<Prize> getPrizeItems() {
        return prizeItems;
    }

    public void setPrizeItems(List<Prize> prizeItems) {
        this.prizeItems = prizeItems;
    }
}
