/*
 * Carries the full detail of one race as read from JSON. Besides the fields it shares with Race,
 * it holds the user's side: total score, user status, done sub-question count and
 * formalStatTimeOut. It is not an ActiveAndroid Model, so it is not stored itself; getRace and
 * getFinishRace turn it into the two list types instead. Both methods copy the same ten shared
 * fields and leave totalScore, userStatus, subDoneCount and formalStatTimeOut behind, so callers
 * that need those values must keep this object.
 */
package com.up91.android.exercise.service.model.race;

import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RaceDetail implements Serializable {
    @JsonProperty(value = "Id")
    private int raceId;
    @JsonProperty(value = "Title")
    private String title;
    @JsonProperty(value = "Mode")
    private int mode;
    @JsonProperty(value = "Status")
    private int status;
    @JsonProperty(value = "BeginTime")
    private String beginTime;
    @JsonProperty(value = "EndTime")
    private String endTime;
    @JsonProperty(value = "JoinCount")
    private int joinCount;

    @JsonProperty(value = "IsRecommend")
    private boolean isRecommend;

    @Column
    @JsonProperty(value = "QuestionCount")
    private int questionCount;
    @JsonProperty(value = "SubQuestionCount")
    private int subQuestionCount;

    @JsonProperty(value = "TotalScore")
    private int totalScore;

    /**
     * Holds the user's status in this race as the integer code sent under UserStatus; this class
     * does not interpret the codes.
     */
    @JsonProperty(value = "UserStatus")
    private int userStatus;

    @JsonProperty(value = "SubDoneCount")
    private int subDoneCount;

    @JsonProperty(value = "FormalStatTimeout")
    private long formalStatTimeOut;

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getSubQuestionCount() {
        return subQuestionCount;
    }

    public void setSubQuestionCount(int subQuestionCount) {
        this.subQuestionCount = subQuestionCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getSubDoneCount() {
        return subDoneCount;
    }

    public void setSubDoneCount(int subDoneCount) {
        this.subDoneCount = subDoneCount;
    }

    public long getFormalStatTimeOut() {
        return formalStatTimeOut;
    }

    public void setFormalStatTimeOut(long formalStatTimeOut) {
        this.formalStatTimeOut = formalStatTimeOut;
    }

    /**
     * Builds a new Race on each call, so edits to the result never reach this detail. courseId is
     * not copied and stays 0, time stays -1, and uid and the alarm and remind flags keep their
     * defaults; set them on the returned Race where they are needed.
     */
    public Race getRace() {
        Race race = new Race();
        race.setRaceId(raceId);
        race.setMode(mode);
        race.setBeginTime(beginTime);
        race.setEndTime(endTime);
        race.setTitle(title);
        race.setStatus(status);
        race.setJoinCount(joinCount);
        race.setQuestionCount(questionCount);
        race.setSubQuestionCount(subQuestionCount);
        race.setRecommend(isRecommend);
        return race;
    }

    /**
     * Mirrors getRace field for field but goes through FinishRace's setters. A field added to one
     * method must be added to the other, or the two results fall out of step.
     */
    public FinishRace getFinishRace() {
        FinishRace race = new FinishRace();
        race.setRaceId(raceId);
        race.setMode(mode);
        race.setBeginTime(beginTime);
        race.setEndTime(endTime);
        race.setTitle(title);
        race.setStatus(status);
        race.setJoinCount(joinCount);
        race.setQuestionCount(questionCount);
        race.setSubQuestionCount(subQuestionCount);
        race.setRecommend(isRecommend);
        return race;
    }

}
