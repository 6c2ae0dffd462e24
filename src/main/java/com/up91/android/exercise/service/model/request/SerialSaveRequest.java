/*
 * Plain holder for saving an answering record: course id, seconds spent, platform code and serial
 * id. Unlike the annotated request bodies nearby, it has no @JsonProperty names. The constructor
 * fills every field and each setter replaces one.
 */
package com.up91.android.exercise.service.model.request;

import java.io.Serializable;

/**
 * 描述：提交做题记录
 */
public class SerialSaveRequest implements Serializable{
    private int courseId;
    private int costSeconds;
    private String platCode;
    private String serialId;

    /**
     * No value is checked; a null platCode or serialId and any int are stored as passed.
     */
    public SerialSaveRequest(int courseId, int costSeconds, String platCode, String serialId) {
        this.courseId = courseId;
        this.costSeconds = costSeconds;
        this.platCode = platCode;
        this.serialId = serialId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCostSeconds() {
        return costSeconds;
    }

    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }
}
