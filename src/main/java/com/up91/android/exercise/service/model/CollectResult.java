/*
 * Holds the favourite state of one question, read from the JSON keys QuestionId and Result and
 * stored as an ActiveAndroid table row through the Column fields.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Favourite state of one question (mark/result).
 */
public class CollectResult extends Model implements Serializable {
    @Column
    @JsonProperty("QuestionId")
    private int questionId;
    /**
     * The mark result exactly as the server sends it, kept as an int code.
     */
    @Column
    @JsonProperty("Result")
    private int result;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
