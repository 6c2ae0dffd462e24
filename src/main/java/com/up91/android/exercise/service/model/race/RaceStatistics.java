/*
 * Holds a race's result statistics as read from JSON. These cover the averages across
 * participants, the user's own time, correct count, score and position, the race window, per-area
 * and per-catalog breakdowns, and an attached Ad. The class extends ActiveAndroid's Model but
 * marks no field with @Column. Every member is a plain getter or setter, and none derives a value
 * from another field.
 */
package com.up91.android.exercise.service.model.race;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.up91.android.exercise.service.model.paper.Ad;

import java.io.Serializable;
import java.util.List;

public class RaceStatistics extends Model implements Serializable {

    @JsonProperty(value = "TotalQuestionCount")
    private int totalQuestionCount;

    /**
     * Is a float, unlike userCostSeconds, which is a long, so an average such as 95.5 seconds
     * keeps its fraction.
     */
    @JsonProperty(value = "AvgCostSeconds")
    private float avgCostSeconds; // 平均耗时

    @JsonProperty(value = "RaceMode")
    private int raceMode;

    @JsonProperty(value = "AvgCorrectRate")
    private float avgCorrectRate; // 平均正确率

    @JsonProperty(value = "AvgScore")
    private float avgScore;

    @JsonProperty(value = "JoinCount")
    private int joinCount;

    /**
     * Is stored as a long while setUserCostSeconds takes an int. The int widens without loss, so
     * only JSON can put a value above Integer.MAX_VALUE here.
     */
    @JsonProperty(value = "UserCostSeconds")
    private long userCostSeconds;

    @JsonProperty(value = "UserCorrectCount")
    private int userCorrectCount;

    @JsonProperty(value = "UserScore")
    private float userScore;

    /**
     * Defaults to false when the IsFormal key is absent, just as every int and float field here
     * defaults to 0.
     */
    @JsonProperty(value = "IsFormal")
    private boolean isFormal;

    @JsonProperty(value = "UserPosition")
    private int userPosition;

    /**
     * beginTime and endTime are kept as the raw JSON strings; no parsing or format check happens
     * in this class.
     */
    @JsonProperty(value = "BeginTime")
    private String beginTime;

    @JsonProperty(value = "AdditionalCount")
    private int additionalCount;

    /**
     * Stays null when the AreaList key is absent. getAreaList returns this same list, so changes
     * made through the result show up here.
     */
    @JsonProperty(value = "AreaList")
    private List<Area> areaList;

    @JsonProperty(value = "EndTime")
    private String endTime;

    /**
     * Each element is a CatalogStat. Like areaList, this stays null rather than becoming an empty
     * list when the key is absent.
     */
    @JsonProperty(value = "CatalogStats")
    private List<CatalogStat> catalogStats;
    
    @JsonProperty(value = "Ad")
    private Ad ad;

    public int getAdditionalCount() {
        return additionalCount;
    }

    public void setAdditionalCount(int additionalCount) {
        this.additionalCount = additionalCount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(int userPosition) {
        this.userPosition = userPosition;
    }

    public boolean isFormal() {
        return isFormal;
    }

    public void setFormal(boolean isFormal) {
        this.isFormal = isFormal;
    }

    public float getUserScore() {
        return userScore;
    }

    public void setUserScore(float userScore) {
        this.userScore = userScore;
    }

    public int getUserCorrectCount() {
        return userCorrectCount;
    }

    public void setUserCorrectCount(int userCorrectCount) {
        this.userCorrectCount = userCorrectCount;
    }

    public long getUserCostSeconds() {
        return userCostSeconds;
    }

    public void setUserCostSeconds(int second) {
        this.userCostSeconds = second;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(float avgScore) {
        this.avgScore = avgScore;
    }

    public float getAvgCorrectRate() {
        return avgCorrectRate;
    }

    public void setAvgCorrectRate(float avgCorrectRate) {
        this.avgCorrectRate = avgCorrectRate;
    }

    public int getRaceMode() {
        return raceMode;
    }

    public void setRaceMode(int raceMode) {
        this.raceMode = raceMode;
    }

    public float getAvgCostSeconds() {
        return avgCostSeconds;
    }

    public void setAvgCostSeconds(float avgCostSeconds) {
        this.avgCostSeconds = avgCostSeconds;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
    }

    public List<CatalogStat> getCatalogStats() {
        return catalogStats;
    }

    public void setCatalogStats(List<CatalogStat> catalogStats) {
        this.catalogStats = catalogStats;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }
}
