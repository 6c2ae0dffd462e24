/*
 * Mutable bean for one search hit; Jackson fills the fields from the JsonProperty keys, so the
 * Java names differ from the snake_case JSON names.
 */
package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A question found by title search (GET /questions).
 */
public class QuestionSearchVO implements Serializable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("title")
    private String title;

    /**
     * This is false when the key is absent, the boolean default.
     */
    @JsonProperty("has_explain")
    private boolean hasExplain;

    /**
     * The JSON key reply_user_nick_name lands in replyUserName, so renaming the field keeps the
     * mapping as long as the annotation stays.
     */
    @JsonProperty("reply_user_nick_name")
    private String replyUserName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasExplain() {
        return hasExplain;
    }

    public void setHasExplain(boolean hasExplain) {
        this.hasExplain = hasExplain;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }
}
