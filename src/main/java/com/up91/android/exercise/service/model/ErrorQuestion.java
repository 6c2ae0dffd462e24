package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * One entry of errorQuestion/list: the question ids of a group, the serial it was answered in, and its type.
 */
public class ErrorQuestion implements Serializable {
    @JsonProperty("QuestionIds")
    private List<Integer> questionId;
    @JsonProperty("SerialId")
    private String serialId;
    @JsonProperty("Type")
    private int type;

    public List<Integer> getQuestionId() {
        return questionId;
    }

    public void setQuestionId(List<Integer> questionId) {
        this.questionId = questionId;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
