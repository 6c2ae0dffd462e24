/*
 * Jackson bean pairing a QuestionId with its ScoreList, one Float per sub question, so a question
 * with three sub questions has three entries.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * Score of each sub question of one paper question.
 */
public class QuestionScore implements Serializable {
    @JsonProperty("QuestionId")
    private int questionId;
    /**
     * Boxed Floats, so an entry can be null when the JSON holds null there.
     */
    @JsonProperty("ScoreList")
    private List<Float> scoreList;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public List<Float> getScoreList() {
        return scoreList;
    }

    public void setScoreList(List<Float> scoreList) {
        this.scoreList = scoreList;
    }

}
