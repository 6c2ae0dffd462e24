/*
 * Jackson binds one course of a package from JSON: its id, type, alias and a flag for the course
 * being shown. Unknown keys are skipped, and absent numbers and the flag keep 0 and false.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A course in a course package, with its alias and whether it is the course shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoursePackageElementVo implements Serializable {
    /**
     * The id of the package element, bound from element_id.
     */
    @JsonProperty("element_id")
    private int elementId;
    /**
     * Bound from element_type. Its codes are not defined here; 0 means the key was absent.
     */
    @JsonProperty("element_type")
    private int elementType;
    /**
     * Null when the reply has no alias.
     */
    @JsonProperty("alias")
    private String alias;
    /**
     * This annotation binds the key is_current_course, so the field and accessor spelling does not
     * change the JSON key. The flag is false when the key is absent.
     */
    @JsonProperty("is_current_course")
    private boolean crrentCourse;

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isCrrentCourse() {
        return crrentCourse;
    }

    public void setCrrentCourse(boolean crrentCourse) {
        this.crrentCourse = crrentCourse;
    }
}
