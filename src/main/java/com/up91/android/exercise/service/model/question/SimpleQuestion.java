/*
 * Holds a lighter question form: only its id, base type and sub-questions come from the server
 * JSON, and a request answer is attached later through its setter. isUnSupport flags questions
 * whose sub-questions are absent or all of completion or brief type. toString prints the mapped
 * fields but not the request answer.
 */
package com.up91.android.exercise.service.model.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.List;

/**
 * 相对与question只有题型id+数组 且没有UI相关的字段
 **/
public class SimpleQuestion implements Serializable {

    @JsonProperty("Id")
    private int questionId;
    @JsonProperty("BaseQuestionType")
    private int baseQuestionType;
    @JsonProperty("SubQuestions")
    private List<SubQuestion> subQuestions;
    private RequestAnswer requestAnswer;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getBaseQuestionType() {
        return baseQuestionType;
    }

    public void setBaseQuestionType(int baseQuestionType) {
        this.baseQuestionType = baseQuestionType;
    }

    public List<SubQuestion> getSubQuestions() {
        return subQuestions;
    }

    public void setSubQuestions(List<SubQuestion> subQuestions) {
        this.subQuestions = subQuestions;
    }


    public RequestAnswer getRequestAnswer() {
        return requestAnswer;
    }

    public void setRequestAnswer(RequestAnswer requestAnswer) {
        this.requestAnswer = requestAnswer;
    }

    public boolean isUnSupport() {
        if (subQuestions == null || subQuestions.isEmpty()) {
            return true;
        }
        // Returns false at the first sub-question of another type, so for [BRIEF, SINGLE_CHOICE]
        // the second entry ends the loop with false, while [COMPLETION, BRIEF] falls through to
        // true.
        for (SubQuestion subQuestion : subQuestions) {
            if (subQuestion.getType() != QuestionType.BRIEF && subQuestion.getType() != QuestionType.COMPLETION) {
                return false;
            }
        }
        return true;
    }


    @Override
    public String toString() {
        return "SimpleQuestion{" +
                "questionId=" + questionId +
                ", baseQuestionType=" + baseQuestionType +
                ", subQuestions=" + subQuestions +
                '}';
    }
}
