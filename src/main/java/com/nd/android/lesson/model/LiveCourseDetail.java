/*
 * Jackson binds one live schedule's detail: id, title, start, duration, the two URLs, the K value
 * string and a nick name. Unknown keys are skipped, strings stay null and ints stay 0 when their
 * keys are absent. No value is parsed or checked here.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A live course schedule with its live and recording URLs and K value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveCourseDetail implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    /**
     * The begin time as the server sends it. This class does no date parsing.
     */
    @JsonProperty("begin_time")
    private String beginTime;
    /**
     * Whole number as sent. Its unit is not fixed by this class.
     */
    @JsonProperty("duration")
    private int duration;
    /**
     * Null when the reply has no live_url.
     */
    @JsonProperty("live_url")
    private String liveUrl;
    /**
     * Null when the reply has no record_url.
     */
    @JsonProperty("record_url")
    private String recordUrl;
    /**
     * A plain string, not KValue objects. The annotation fixes the key k_values, and the accessors
     * keep the lower-case k (getkValues, setkValues).
     */
    @JsonProperty("k_values")
    private String kValues;
    /**
     * Bound from nick_name. It is null when absent.
     */
    @JsonProperty("nick_name")
    private String nickName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getkValues() {
        return kValues;
    }

    public void setkValues(String kValues) {
        this.kValues = kValues;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
