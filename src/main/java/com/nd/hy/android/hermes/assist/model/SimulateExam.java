/*
 * Describes one simulated exam read from JSON: its times, mode, status, enrollment counts and
 * text. canEnterExam compares the milliseconds left until begin_time with a ten-minute allowance.
 * That gap is begin_time parsed by TimeUtil.parseJavaServerTime minus AssistSession's server time.
 * userRaceStatus carries no JsonProperty and is normally set through its setter.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.TimeUtil;

import java.io.Serializable;

public class SimulateExam implements Serializable {

    /**
     * Begin and end times arrive as strings, and only beginTime is parsed, in
     * getDistanceStartTime.
     */
    @JsonProperty("end_time")
    private String endTime;


    @JsonProperty("begin_time")
    private String beginTime;


    @JsonProperty("race_mode")
    private int raceMode;


    @JsonProperty("has_enroll")
    private boolean hasEnroll;


    @JsonProperty("course_id")
    private int courseId;

    @JsonProperty("race_status")
    private int raceStatus;


    @JsonProperty("limit_seconds")
    private int limitSeconds;


    @JsonProperty("id")
    private int id;


    @JsonProperty("detail")
    private String detail;


    @JsonProperty("title")
    private String title;


    @JsonProperty("unit_id")
    private int unitId;

    @JsonProperty("has_bind_mobile")
    private boolean hasBindMobile;

    @JsonProperty("formal_count")
    private int formalCount;


    @JsonProperty("enrolment_count")
    private int enrolmentCount;


    @JsonProperty("brief")
    private String brief;

    /**
     * 自己的竞赛状态
     */
    private int userRaceStatus;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. As a non-transient instance field, it
     * is also written when the object is serialized.
     */
    private long ADVANCE_TIME = 10 * 60 * 1000;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getEnrolmentCount() {
        return enrolmentCount;
    }

    public void setEnrolmentCount(int enrolmentCount) {
        this.enrolmentCount = enrolmentCount;
    }

    public int getFormalCount() {
        return formalCount;
    }

    public void setFormalCount(int formalCount) {
        this.formalCount = formalCount;
    }

    public boolean isHasBindMobile() {
        return hasBindMobile;
    }

    public void setHasBindMobile(boolean hasBindMobile) {
        this.hasBindMobile = hasBindMobile;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getRaceMode() {
        return raceMode;
    }

    public void setRaceMode(int raceMode) {
        this.raceMode = raceMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasEnroll() {
        return hasEnroll;
    }

    public void setHasEnroll(boolean hasEnroll) {
        this.hasEnroll = hasEnroll;
    }

    public int getRaceStatus() {
        return raceStatus;
    }

    public void setRaceStatus(int raceStatus) {
        this.raceStatus = raceStatus;
    }

    public int getLimitSeconds() {
        return limitSeconds;
    }

    public void setLimitSeconds(int limitSeconds) {
        this.limitSeconds = limitSeconds;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    /**
     * True while under ten minutes remain before the start, and also after the start, when the
     * distance is negative; endTime is not consulted. For example, a start 9 minutes away gives
     * 540000 < 600000, which is true. Exactly 10 minutes gives 600000, which is false.
     */
    public boolean canEnterExam() {
        return ADVANCE_TIME > getDistanceStartTime();
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getUserRaceStatus() {
        return userRaceStatus;
    }
    public void setUserRaceStatus(int userRaceStatus) {
        this.userRaceStatus = userRaceStatus;
    }

    /**
     * Signed gap from the current time, as given by AssistSession.getServerTime, to the begin
     * time. It is negative once the exam has begun. The gap is compared against a millisecond
     * constant, so both times are expected in milliseconds.
     */
    public long getDistanceStartTime() {
        // beginTime is parsed on every call, so the result moves as the server time advances.
        long startTime = TimeUtil.parseJavaServerTime(getBeginTime());
        return startTime - AssistSession.getInstance().getServerTime();
    }
}
