/*
 * Holds one answer to a question: a plain text answer, a list of checked option indices, or a
 * fill-in-the-blank CompletionAnswer. Each constructor sets only one of the text and completion
 * forms.
 */
package com.nd.up91.module.exercise.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Answer implements Serializable {
    private String mAnswer;
    /**
     * Starts as an empty list rather than null, so callers can read it before any setChecks.
     */
    private List<Integer> mChecks = new ArrayList<>();
    private CompletionAnswer mCompletionAnswer;

    public Answer(String answer) {
        mAnswer = answer;
    }

    public Answer(CompletionAnswer completionAnswer) {
        mCompletionAnswer = completionAnswer;
    }

    /**
     * Returns 0 for answers built from text.
     */
    public int getFillAnswerCount() {
        return mCompletionAnswer == null ? 0 : mCompletionAnswer.getFillAnswerCount();
    }

    public String getAnswer(int index) {
        // Returns "" rather than null when there is no completion answer.
        return (mCompletionAnswer == null ? "" : mCompletionAnswer.getAnswerByIndex(index));
    }

    public CompletionAnswer getCompletionAnswer() {
        return mCompletionAnswer;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    public List<Integer> getChecks() {
        return mChecks;
    }

    public void setChecks(List<Integer> checks) {
        mChecks = checks;
    }
}
