/*
 * Keeps one race both as a JSON result and as a row in the ActiveAndroid table Race. JSON keys
 * fill most columns. courseId, isSetAlarm, isRemind and uid have no @JsonProperty, so the app sets
 * them through setters or transSimulateExamToRace. completionSeconds and time have no @Column, so
 * the table never stores them, but as non-transient fields they still travel with Java
 * serialization. RaceDetail.getRace and the static converter below are two further ways to build a
 * Race.
 */
package com.up91.android.exercise.service.model.race;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.model.SimulateExam;

import java.io.Serializable;

@Table(name = "Race")
public class Race extends Model implements Serializable {
    @Column
    @JsonProperty(value = "Id")
    private int raceId;
    @Column
    @JsonProperty(value = "Title")
    private String title;
    @Column
    @JsonProperty(value = "Mode")
    private int mode;
    @Column
    @JsonProperty(value = "Status")
    private int status;
    @Column
    @JsonProperty(value = "BeginTime")
    private String beginTime;
    @Column
    @JsonProperty(value = "EndTime")
    private String endTime;
    @Column
    @JsonProperty(value = "JoinCount")
    private int joinCount;
    
    /**
     * Has no JSON key of its own; it is filled from a SimulateExam's course id or through
     * setCourseId.
     */
    @Column
    private int courseId;
    
    @Column
    @JsonProperty(value = "QuestionCount")
    private int questionCount;
    @Column
    @JsonProperty(value = "SubQuestionCount")
    private int subQuestionCount;
    
    private int completionSeconds;
    
    @Column
    @JsonProperty(value = "IsRecommend")
    private boolean isRecommend;
    
    private long time = -1;
    
    /**
     * These local flags have no JSON key. setSetAlarm and setRemind change them, and they persist
     * as columns.
     */
    @Column
    private boolean isSetAlarm;
    
    @Column
    private boolean isRemind;
    
    @Column
    private String uid;
    

    public int getCompletionSeconds() {
        return completionSeconds;
    }

    public void setCompletionSeconds(int completionSeconds) {
        this.completionSeconds = completionSeconds;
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

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }
    

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

   public boolean isSetAlarm() {
        return isSetAlarm;
    }

    public void setSetAlarm(boolean isSetAlarm) {
        this.isSetAlarm = isSetAlarm;
    }
    
    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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
    
    /**
     * Builds an unsaved Race from a SimulateExam by copying the id, title, begin and end time,
     * race status into status, race mode into mode, and the course id. The question counts,
     * joinCount, isRecommend, the alarm and remind flags and uid keep their defaults, and time
     * stays -1. A null simulateExam throws NullPointerException at the first getter call.
     */
    public static Race transSimulateExamToRace(SimulateExam simulateExam) {
        Race race = new Race();
        race.raceId = simulateExam.getId();
        race.title = simulateExam.getTitle();
        race.beginTime = simulateExam.getBeginTime();
        race.endTime = simulateExam.getEndTime();
        race.status = simulateExam.getRaceStatus();
        race.mode = simulateExam.getRaceMode();
        race.courseId = simulateExam.getCourseId();
        
        return race;
    }
}
