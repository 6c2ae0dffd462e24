/*
 * Reads course_id from JSON, and hasCourse is true only for ids above 0.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Agreement {

    @JsonProperty("course_id")
    private int courseId;

    public boolean hasCourse() {
        return courseId > 0;
    }
}
