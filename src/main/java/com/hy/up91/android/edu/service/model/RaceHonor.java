/*
 * RaceHonor is both a Jackson target for the race record JSON and an ActiveAndroid row of table
 * RaceHonor, so every field is a column. The four statistics come from the JSON keys named on
 * them, while uid and courseId have no JSON name and are filled through their setters, which ties
 * the row to one user and course. bestRank, winCount and correctRate have no setters, so only
 * parsing or loading the row sets them.
 */
package com.hy.up91.android.edu.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The user's race record in a course (GET /{courseId}/race/honor), one row per user and course.
 */
@Table(name = "RaceHonor")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceHonor extends Model implements Serializable {

    /**
     * Not in the JSON keys; set with setUid before the row is saved so it can be found again for
     * this user.
     */
    @Column
    private String uid;

    /**
     * Like uid, set by the caller, e.g. from the course id the record was requested for.
     */
    @Column
    private int courseId;

    @Column
    @JsonProperty("JoinedRaceCount")
    private int joinedRaceCount;

    @Column
    @JsonProperty("BestRank")
    private int bestRank;

    @Column
    @JsonProperty("WinCount")
    private int winCount;

    @Column
    @JsonProperty("CorrectRate")
    private double correctRate;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getJoinedRaceCount() {
        return joinedRaceCount;
    }

    /**
     * The one statistic with a setter, so it can be changed locally without a new response.
     */
    public void setJoinedRaceCount(int joinedRaceCount) {
        this.joinedRaceCount = joinedRaceCount;
    }

    public int getBestRank() {
        return bestRank;
    }

    public int getWinCount() {
        return winCount;
    }

    public double getCorrectRate() {
        return correctRate;
    }
}
