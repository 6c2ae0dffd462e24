/*
 * Request answer that adds a list of float scores, kept in field s, to the question id, answers
 * and cost seconds that it passes to RequestAnswer.
 */
package com.up91.android.exercise.service.model;

import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.util.List;

public class SubjectRequestAnswer extends RequestAnswer {
    /**
     * Package-private field that holds the scores list given to the constructor, stored by
     * reference.
     */
    List<Float> s;
    public SubjectRequestAnswer(int questionId,List<String> answers,int costSeconds,List<Float> scores) {
        super(questionId, answers, costSeconds);
        this.s = scores;
    }

    public List<Float> getS() {
        return s;
    }

    public void setS(List<Float> s) {
        this.s = s;
    }
}
