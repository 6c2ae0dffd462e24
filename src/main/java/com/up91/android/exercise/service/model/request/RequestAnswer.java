package com.up91.android.exercise.service.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * One answer as the save endpoints take it, under the short names q (question id), a (answers)
 * and c (cost seconds).
 */
public class RequestAnswer implements Serializable {

    int q;
    List<String> a;
    int c;

    public RequestAnswer(int questionId, List<String> answers, int costSeconds) {
        this.q = questionId;
        this.a = answers;
        this.c = costSeconds;
    }

    public int getQ() {
        return q;
    }

    public List<String> getA() {
        return a;
    }

    public int getC() {
        return c;
    }
}
