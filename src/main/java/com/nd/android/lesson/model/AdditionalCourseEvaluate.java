/*
 * Wraps a follow-up evaluation text given to the constructor, which Jackson writes under the
 * additional_content key.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AdditionalCourseEvaluate implements Serializable {
    @JsonProperty("additional_content")
    private String additionalContent;
    public AdditionalCourseEvaluate(String content){
        this.additionalContent = content;
    }
}
