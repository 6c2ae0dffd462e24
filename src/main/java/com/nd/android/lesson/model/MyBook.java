/*
 * JSON model of a book entry, bound key by key through Jackson annotations on the private fields,
 * with a plain getter and setter for each. Some field names differ from their keys: course_id
 * binds to coursId and sub_title to subTiltle, so callers must use those accessor names. Covers
 * arrive as a list of the package's Cover type and stay null when the key is missing.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MyBook implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("course_id")
    private int coursId;

    @JsonProperty("course_title")
    private String courseTitle;

    @JsonProperty("sub_title")
    private String subTiltle;

    @JsonProperty("course_logo")
    private String courseLogo;

    @JsonProperty("course_covers")
    private List<Cover> courseCovers;

    /**
     * Read through isHasEvaluate; false when has_evaluate is missing, the Java default for a
     * boolean field.
     */
    @JsonProperty("has_evaluate")
    private boolean hasEvaluate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCoursId() {
        return coursId;
    }

    public void setCoursId(int coursId) {
        this.coursId = coursId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getSubTiltle() {
        return subTiltle;
    }

    public void setSubTiltle(String subTiltle) {
        this.subTiltle = subTiltle;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public List<Cover> getCourseCovers() {
        return courseCovers;
    }

    public void setCourseCovers(List<Cover> courseCovers) {
        this.courseCovers = courseCovers;
    }

    public boolean isHasEvaluate() {
        return hasEvaluate;
    }

    public void setHasEvaluate(boolean hasEvaluate) {
        this.hasEvaluate = hasEvaluate;
    }
}
