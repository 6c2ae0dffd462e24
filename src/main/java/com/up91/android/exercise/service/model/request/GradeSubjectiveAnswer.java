/*
 * Jackson bean for one subjective question's self-grade: the answers given, the scores chosen for
 * it and whether the answers go along with the scores.
 */
package com.up91.android.exercise.service.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * Self-grade of one subjective question.
 */
public class GradeSubjectiveAnswer implements Serializable {
    @JsonProperty("QuestionId")
    private int questionId;
    @JsonProperty("Answers")
    private List<String> answerList;
    /**
     * Float scores allow fractions such as 2.5; nothing here ties the number of scores to the
     * number of answers.
     */
    @JsonProperty("Scores")
    private List<Float> scoreList;
    /**
     * With JsonProperty on the field, the key is IncludeAnswer even though the accessor is
     * isIncludeAnswer().
     */
    @JsonProperty("IncludeAnswer")
    private boolean includeAnswer;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public List<Float> getScoreList() {
        return scoreList;
    }

    public void setScoreList(List<Float> scoreList) {
        this.scoreList = scoreList;
    }

    public boolean isIncludeAnswer() {
        return includeAnswer;
    }

    public void setIncludeAnswer(boolean includeAnswer) {
        this.includeAnswer = includeAnswer;
    }

}
