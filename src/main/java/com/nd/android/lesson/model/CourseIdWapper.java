/*
 * Jackson writes this as a one-key object, course_id; any extra key is ignored when it is read
 * back.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the discount share call: the course id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseIdWapper implements Serializable {
    /**
     * A primitive int, so an id that was never set goes out as 0.
     */
    @JsonProperty("course_id")
    private int courseId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
}
