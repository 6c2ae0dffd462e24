/*
 * Jackson binds the last-viewed resource of a course and the course progress. Unknown keys are
 * ignored, and each absent int stays 0 while the title stays null.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The resource the user last viewed in a course and the course progress.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLastView implements Serializable {
    /**
     * resource_id and res_id are two separate keys, each bound to its own int. Neither is derived
     * from the other here.
     */
    @JsonProperty("resource_id")
    private int resourceId;
    @JsonProperty("res_id")
    private int resId;
    @JsonProperty("res_title")
    private String resTitle;
    /**
     * A numeric code for the resource kind. It is 0 when absent.
     */
    @JsonProperty("res_type")
    private int resType;
    /**
     * A whole number exactly as sent. This class does not clamp or check its range.
     */
    @JsonProperty("course_percent")
    private int coursePercent;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getCoursePercent() {
        return coursePercent;
    }

    public void setCoursePercent(int coursePercent) {
        this.coursePercent = coursePercent;
    }
}
