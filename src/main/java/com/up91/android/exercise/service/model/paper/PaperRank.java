/*
 * Holds one entry of a paper's ranking read from JSON: a user's nick name, seconds used, score and
 * three avatar addresses of different sizes, each with a plain getter and setter.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PaperRank implements Serializable {

    @JsonProperty("NickName")
    private String nickName;//用户昵称

    /**
     * Whole seconds as an int, while score is a float that may carry fractions.
     */
    @JsonProperty("CostSeconds")
    private int costSeconds;//用时
    
    @JsonProperty("Score")
    private float score;//分数
    
    @JsonProperty("LargeAvatar")
    private String largeAvatar;

    @JsonProperty("MiddleAvatar")
    private String middleAvatar;

    /**
     * Only the JSON key SmallAvartar fills this field; PaperStatistics binds the same key.
     */
    @JsonProperty("SmallAvartar")
    private String smallAvatar;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }
    
    public void setScore(float score) {
		this.score = score;
	}
    
    public String getNickName() {
        return nickName;
    }
    public int getCostSeconds() {
        return costSeconds;
    }
    public float getScore() {
		return score;
	}
   

    public String getLargeAvatar() {
        return largeAvatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getMiddleAvatar() {
        return middleAvatar;
    }

    public void setMiddleAvatar(String middleAvatar) {
        this.middleAvatar = middleAvatar;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }
}
