/*
 * Learning-progress record bound to snake_case JSON keys: the course, a current position value,
 * the resource being studied with its name and type, and a finished flag kept as an int.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 学习进度
 */
public class StudyProgress implements Serializable {
    @JsonProperty("course_id")
    private long courseId;
    @JsonProperty("current")
    private long current;
    @JsonProperty("resource_id")
    private long resourceId;
    @JsonProperty("resource_name")
    private String resourceName;
    @JsonProperty("resource_type")
    private int resourceType;
    /**
     * Stored as an int rather than a boolean, so it takes the JSON number as sent; no meaning per
     * value is defined in this class.
     */
    @JsonProperty("is_finished")
    private int isFinished;

    /**
     * Jackson needs this no-argument constructor because the class also declares a parameterized
     * one; it leaves every field at its default.
     */
    public StudyProgress() {
    }

    /**
     * Arguments follow field order: course id, current, resource id, resource name, resource type,
     * finished flag; the adjacent long and int parameters are easy to swap unnoticed.
     */
    public StudyProgress(long courseId, long current, long resourceId, String resourceName, int resourceType, int isFinished) {
        this.courseId = courseId;
        this.current = current;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.resourceType = resourceType;
        this.isFinished = isFinished;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }
}
