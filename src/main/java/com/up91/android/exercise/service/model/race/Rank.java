/*
 * Describes one participant's entry in a race ranking as read from JSON: user id, nickname, three
 * avatar sizes, mode, time spent, score, correct sub-question count, formal flag and position.
 * compareTo defines the ranking order, so sorting a list of these puts more correct answers first
 * and, on a tie, less time first.
 */
package com.up91.android.exercise.service.model.race;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@Table(name = "Rank")
public class Rank extends Model implements Serializable, Comparable {
    @JsonProperty(value = "UserId")
    private long userId;

    @JsonProperty(value = "NickName")
    private String nickName;

    /**
     * Jackson fills this only when the JSON key matches SmallAvartar character for character.
     */
    @JsonProperty(value = "SmallAvartar")
    private String smallAvatar;

    @JsonProperty(value = "MiddleAvatar")
    private String middleAvatar;

    @JsonProperty(value = "LargeAvatar")
    private String largeAvatar;

    @JsonProperty(value = "RaceMode")
    private int raceMode;

    @JsonProperty(value = "CostSeconds")
    private int costSeconds;

    @JsonProperty(value = "Score")
    private float score;

    @JsonProperty(value = "SubCorrectCount")
    private int subCorrectCount;

    @JsonProperty(value = "IsFormal")
    private boolean isFormal;

    @JsonProperty(value = "PositionNumber")
    private int positionNumber;

    public int getPositionNumber() {
        return positionNumber;
    }

    public void setPositionNumber(int positionNumber) {
        this.positionNumber = positionNumber;
    }

    public boolean isFormal() {
        return isFormal;
    }

    public void setFormal(boolean isFormal) {
        this.isFormal = isFormal;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSubCorrectCount(int subCorrectCount) {
        this.subCorrectCount = subCorrectCount;
    }

    public void setRaceMode(int raceMode) {
        this.raceMode = raceMode;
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

    public int getSubCorrectCount() {
        return subCorrectCount;
    }

    public int getRaceMode() {
        return raceMode;
    }

    /**
     * Casts the argument to Rank, so a non-Rank argument throws ClassCastException and null throws
     * NullPointerException at the first getter call. score and positionNumber play no part in the
     * order.
     */
    @Override
    public int compareTo(Object another) {
        Rank anotherRank = (Rank) another;
        // Subtracting this count from the other one puts higher correct counts first. With 10
        // correct here and 8 there, 8 - 10 = -2, so this rank sorts first.
        int result = anotherRank.getSubCorrectCount() - this.subCorrectCount;
        if (result == 0) {
            // Applies only when the correct counts are equal, and then less time sorts first. 90
            // seconds here and 120 there give -30. Equal counts and equal times return 0.
            result = this.costSeconds - anotherRank.getCostSeconds();
        }
        return result;
    }
}
