/*
 * Carries one favourite change to send, with the question id and the mark result both held as
 * strings under the keys QuestionId and Result.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * One favourite change sent to mark/savebatch: question id and mark result.
 */
public class SaveCollectResult implements Serializable {
    /**
     * Text here, although CollectResult holds the question id as an int.
     */
    @JsonProperty("QuestionId")
    private String questionId;
    @JsonProperty("Result")
    private String result;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
