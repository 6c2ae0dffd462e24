/*
 * Mutable bean for the fields of a new question; Jackson maps them through the JsonProperty names,
 * so the Java names may differ from the snake_case keys.
 */
package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Body of a new question (POST /questions).
 */
public class InteractModel implements Serializable {

    @JsonProperty("title")
    private String title;

    @JsonProperty("content")
    private String content;

    /**
     * Ids left unset stay 0, since an int has no null state.
     */
    @JsonProperty("course_id")
    private int courseId;

    @JsonProperty("catalog_id")
    private int catalogId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }
}
