/*
 * A read-only answer that Jackson fills from "CourseId" and "JoinStatus", skipping any other keys;
 * it has no setters.
 */
package com.hy.up91.android.edu.service.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the user has joined a course (POST /course/hasjoined, GET /course/join).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseJoinedStatus implements Serializable {

    @JsonProperty("CourseId")
    private int courseId;

    /**
     * Kept as the raw integer the server sends, with no mapping to named states.
     */
    @JsonProperty("JoinStatus")
    private int joinStatus;

    public int getCourseId() {
        return courseId;
    }

    public int getJoinStatus() {
        return joinStatus;
    }
}
