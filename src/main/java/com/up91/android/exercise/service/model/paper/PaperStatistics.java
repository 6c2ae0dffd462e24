/*
 * Holds a user's result statistics for one paper, read from JSON: per-catalog and per-area lists,
 * the user's rank position, score and time, the joined count, averages, avatar addresses and an
 * ad. transPaperStatisticsFromRaceStatistics builds one from a RaceStatistics, copying the
 * matching fields and then filling the large avatar and nick name from the current user's data.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.model.race.Area;
import com.up91.android.exercise.service.model.race.CatalogStat;
import com.up91.android.exercise.service.model.race.RaceStatistics;

import java.io.Serializable;
import java.util.List;

public class PaperStatistics implements Serializable {

    @JsonProperty("CatalogStats")
    private List<CatalogStat> catalogStats;

    @JsonProperty("AreaList")
    private List<Area> areaList;

    @JsonProperty("LargeAvatar")
    private String largeAvatar;

    @JsonProperty("MiddleAvatar")
    private String middleAvatar;

    @JsonProperty("SmallAvartar")
    private String smallAvatar;

    @JsonProperty("PaperId")
    private int paperId;

    @JsonProperty("UserNickName")
    private String nickName;

    @JsonProperty("UserPosition")
    private int userPosition;

    @JsonProperty("UserScore")
    private float userScore;

    /**
     * A long here, while avgCostSeconds is an int.
     */
    @JsonProperty("UserCostSeconds")
    private long userCostSeconds;

    @JsonProperty("JoinedCount")
    private int joinedCount;

    @JsonProperty("AvgScore")
    private float avgScore;

    @JsonProperty("AvgCostSeconds")
    private int avgCostSeconds;

    /**
     * Has no JSON key annotation; the conversion method fills it from RaceStatistics.
     */
    private Ad ad;

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(int userPosition) {
        this.userPosition = userPosition;
    }

    public float getUserScore() {
        return userScore;
    }

    public void setUserScore(float userScore) {
        this.userScore = userScore;
    }

    public long getUserCostSeconds() {
        return userCostSeconds;
    }

    public void setUserCostSeconds(long userCostSeconds) {
        this.userCostSeconds = userCostSeconds;
    }

    public int getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(int joinedCount) {
        this.joinedCount = joinedCount;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(float avgScore) {
        this.avgScore = avgScore;
    }

    public int getAvgCostSeconds() {
        return avgCostSeconds;
    }

    public void setAvgCostSeconds(int avgCostSeconds) {
        this.avgCostSeconds = avgCostSeconds;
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

    public List<CatalogStat> getCatalogStats() {
        return catalogStats;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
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

    /**
     * Fills area list, catalog stats, joined count, user score, position, cost seconds, average
     * score and ad from raceStat, which must be non-null; paperId, avgCostSeconds, middleAvatar
     * and smallAvatar are not set and stay 0 or null.
     */
    public static PaperStatistics transPaperStatisticsFromRaceStatistics(RaceStatistics raceStat, String serviceUrl) {
        PaperStatistics paperStat = new PaperStatistics();
        paperStat.setAreaList(raceStat.getAreaList());
        paperStat.setCatalogStats(raceStat.getCatalogStats());
        paperStat.setJoinedCount(raceStat.getJoinCount());
        paperStat.setUserScore(raceStat.getUserScore());
        paperStat.setUserPosition(raceStat.getUserPosition());
        paperStat.setUserCostSeconds(raceStat.getUserCostSeconds());
        paperStat.setAvgScore(raceStat.getAvgScore());
        paperStat.setAd(raceStat.getAd());
        // Read before the branch because the nick name comes from it in every case, and the large
        // avatar too when serviceUrl is empty.
        PersonalInfo pi = PersonalInfoCache.getPersonalInfo();
        // A non-empty serviceUrl wins: the avatar address is built from it and the logged-in
        // user's id taken from AssistModule, then a fixed 150/150 path and a fixed query suffix;
        // for user id 42 the path after the host reads avatars, then 42, then 150/150.
        if (!StringUtils.isEmpty(serviceUrl)) {
            paperStat.setLargeAvatar("http://" + serviceUrl + "/avatars/" + AssistModule.INSTANCE.getUserState().getUserId()
                + "/150/150?010101000000");
        }
        else {
            paperStat.setLargeAvatar(pi.getImageUrl());
        }
        // The nick name always comes from the cached personal info, never from raceStat.
        paperStat.setNickName(pi.getNickName());
        return paperStat;
    }
}
