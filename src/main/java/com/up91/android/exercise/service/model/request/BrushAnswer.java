/*
 * Carries one answered question (its id, the chosen answer strings and the seconds spent) plus a
 * serial id. Every field is set once in the constructor and is only read through getters.
 */
package com.up91.android.exercise.service.model.request;

import java.io.Serializable;
import java.util.List;

public class BrushAnswer implements Serializable {

    private int QuestionId;
    private List<String> Answers;
    private int CostSeconds;
    private String serialId;

    public String getSerialId() {
        return serialId;
    }

    public BrushAnswer(int questionId, List<String> answers, int costSeconds, String serialId) {
        QuestionId = questionId;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through getAnswers.
        Answers = answers;
        CostSeconds = costSeconds;
        this.serialId = serialId;
    }

    public int getQuestionId() {
        return QuestionId;
    }

    public List<String> getAnswers() {
        return Answers;
    }

    public int getCostSeconds() {
        return CostSeconds;
    }
}
