/*
 * Finished-race entry that Jackson parses from JSON and that is also stored as an ActiveAndroid
 * row, every field being a column. The server's keys fill the annotated fields. courseId, uid and
 * dataType have no JSON names, so they stay 0 or null after parsing until the app sets them before
 * saving. They let one table keep rows of different users, courses and lists apart.
 */
package com.up91.android.exercise.service.model.race;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A race as listed among finished races; same fields as Race plus the user's own begin time.
 */
public class FinishRace extends Model implements Serializable {
    /**
     * The server's Id goes into this field, not into the Model's own row id returned by getId().
     * Saving a freshly parsed object therefore inserts a new row, even when a row with the same
     * raceId already exists.
     */
    @Column
    @JsonProperty("Id")
    private int raceId;
    @Column
    @JsonProperty("Title")
    private String title;
    /**
     * mode and status are plain ints whose values the server decides; no constants for them are
     * defined here.
     */
    @Column
    @JsonProperty("Mode")
    private int mode;
    @Column
    @JsonProperty("Status")
    private int status;
    /**
     * Begin and end times are kept as the server's strings, unparsed, so any comparison or sorting
     * depends on their text format.
     */
    @Column
    @JsonProperty("BeginTime")
    private String beginTime;
    @Column
    @JsonProperty("EndTime")
    private String endTime;
    @Column
    @JsonProperty("JoinCount")
    private int joinCount;
    /**
     * Has no JSON name, so it is 0 after parsing until setCourseId is called.
     */
    @Column
    private int courseId;
    @Column
    @JsonProperty("QuestionCount")
    private int questionCount;
    @Column
    @JsonProperty("SubQuestionCount")
    private int subQuestionCount;
    /**
     * The field is named isRecommend while its accessors are isRecommend() and setRecommend(), so
     * the JSON key comes only from the annotation.
     */
    @Column
    @JsonProperty("IsRecommend")
    private boolean isRecommend;
    /** Whether the signed-in user took part in the race. */
    @Column
    @JsonProperty("IsUserJoined")
    private boolean userJoined;
    /**
     * The user's own begin time, as a server string like beginTime; it is kept apart from the
     * race-wide beginTime.
     */
    @Column
    @JsonProperty("UserBeginTime")
    private String userBeginTime;
    /**
     * Has no JSON name, so it is null after parsing until setUid is called.
     */
    @Column
    private String uid;
    /** Which stored list the row belongs to: "finish" (all finished races) or "my_finish". */
    @Column
    private String dataType;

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

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getSubQuestionCount() {
        return subQuestionCount;
    }

    public void setSubQuestionCount(int subQuestionCount) {
        this.subQuestionCount = subQuestionCount;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getUserBeginTime() {
        return userBeginTime;
    }

    public void setUserBeginTime(String userBeginTime) {
        this.userBeginTime = userBeginTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isUserJoined() {
        return userJoined;
    }

    public void setUserJoined(boolean userJoined) {
        this.userJoined = userJoined;
    }
}
