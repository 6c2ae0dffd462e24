package com.up91.android.exercise.service.model.question;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * JSON body of the POST question endpoints: the question ids asked for.
 */
public class QuestionRequestBody implements Serializable {

    @JsonProperty("QuestionIds")
    private List<Integer> questionIds;

    public QuestionRequestBody(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }
}
