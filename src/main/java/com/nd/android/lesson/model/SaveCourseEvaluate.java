/*
 * Course rating request built once through its constructor, which sets user, score, content and
 * course id. It has no getters or setters, so Jackson writes it from the annotated private fields.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SaveCourseEvaluate implements Serializable {

    @JsonProperty("user_id")
    private long userId;

    @JsonProperty("score")
    private int score;

    @JsonProperty("content")
    private String content;

    @JsonProperty("course_id")
    private int course_id;

    public SaveCourseEvaluate(long userId, int score, String content, int course_id) {
        this.userId = userId;
        this.score = score;
        this.content = content;
        this.course_id = course_id;
    }
}
