/*
 * Jackson fills each schedule from JSON, and through ActiveAndroid's Model base it is also saved
 * as a database row. Every field marked @Column becomes a column, so server fields sit beside the
 * local uid and isSetAlarm values. Fields without @Column, such as liveEnding, live only in
 * memory. Unknown JSON keys are skipped.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A live schedule of a course; cached per user (uid) with the local alarm flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveCourseSchedules extends Model implements Serializable {
    /**
     * The server's id for the live. ActiveAndroid keeps its own row id, through Model.getId(),
     * apart from it.
     */
    @JsonProperty("live_id")
    @Column
    private int liveId;
    @JsonProperty("course_id")
    @Column
    private int courseId;
    @JsonProperty("title")
    @Column
    private String title;
    @JsonProperty("catalog_title")
    @Column
    private String catalogTitle;
    /**
     * Stored as the text the server sends. No date parsing happens here.
     */
    @JsonProperty("begin_time")
    @Column
    private String beginTime;
    @JsonProperty("duration")
    @Column
    private int duration;
    /**
     * Date and time come as separate strings and are saved unchanged.
     */
    @JsonProperty("live_date")
    @Column
    private String liveDate;
    @JsonProperty("live_time")
    @Column
    private String liveTime;
    /**
     * Free text from the server. It is null when absent.
     */
    @JsonProperty("current_info")
    @Column
    private String currentInfo;
    /**
     * A numeric code. It is 0 when the key is missing.
     */
    @JsonProperty("type")
    @Column
    private int type;
    /**
     * Bound from watch_count. It is 0 when absent.
     */
    @JsonProperty("watch_count")
    @Column
    private int watchCount;
    /**
     * This flag and willBegin are false when their keys are absent.
     */
    @JsonProperty("is_live_free")
    @Column
    private boolean liveFree;
    @JsonProperty("is_will_begin")
    @Column
    private boolean willBegin;
    /**
     * Saved in a single column as JSON text of Teacher objects rather than as a related table.
     * When a row is loaded, the list is rebuilt from that text.
     */
    @JsonProperty("teachers")
    @Column(collection = List.class, element = Teacher.class, isJsonText = true)
    private List<Teacher> teachers;
    /**
     * A numeric status. It is 0 when the key is missing.
     */
    @JsonProperty("status")
    @Column
    private int status;

    /** Local: the user this row is cached for. */
    @Column
    private String uid;

    /** Local: a reminder alarm is set for this schedule. */
    @Column
    private boolean isSetAlarm;

    /** Local: the live is over although the server still says it is on. */
    private boolean liveEnding;

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatalogTitle() {
        return catalogTitle;
    }

    public void setCatalogTitle(String catalogTitle) {
        this.catalogTitle = catalogTitle;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLiveDate() {
        return liveDate;
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(String currentInfo) {
        this.currentInfo = currentInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public boolean isLiveFree() {
        return liveFree;
    }

    public void setLiveFree(boolean liveFree) {
        this.liveFree = liveFree;
    }

    public boolean isWillBegin() {
        return willBegin;
    }

    public void setWillBegin(boolean willBegin) {
        this.willBegin = willBegin;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Jackson leaves this null unless the reply itself has a uid key, so set it before saving.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isSetAlarm() {
        return isSetAlarm;
    }

    public void setIsSetAlarm(boolean isSetAlarm) {
        this.isSetAlarm = isSetAlarm;
    }

    public boolean isLiveEnding() {
        return liveEnding;
    }

    public void setLiveEnding(boolean liveEnding) {
        this.liveEnding = liveEnding;
    }
}
