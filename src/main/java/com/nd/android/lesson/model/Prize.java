/*
 * Prize reference bound from JSON, with an id and a name as Strings and an int type. The
 * relate_prize_type key lands in the field prizeType, so its accessors are getPrizeType and
 * setPrizeType rather than relate-prefixed names.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Prize implements Serializable {

    @JsonProperty("relate_prize_id")
    private String relatePrizeId;

    @JsonProperty("relate_prize_name")
    private String relatePrizeName;

    @JsonProperty("relate_prize_type")
    private int prizeType;


    public String getRelatePrizeId() {
        return relatePrizeId;
    }

    public void setRelatePrizeId(String relatePrizeId) {
        this.relatePrizeId = relatePrizeId;
    }

    public String getRelatePrizeName() {
        return relatePrizeName;
    }

    public void setRelatePrizeName(String relatePrizeName) {
        this.relatePrizeName = relatePrizeName;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }
}
