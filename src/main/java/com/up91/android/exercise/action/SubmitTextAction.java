/*
 * Sends a subjective answer text through PracticeService.submitSubjectiveAnswers and returns the
 * None it gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.helper.PracticeService;

import java.io.Serializable;

public class SubmitTextAction implements Action {
    private String text;

    @Override
    public Serializable execute() throws Exception {
        return submitText();
    }

    /**
     * With this constructor text stays null and is sent as null.
     */
    public SubmitTextAction() {}

    public SubmitTextAction(String text) {
        this.text = text;
    }

    public None submitText() throws Exception {
        return PracticeService.submitSubjectiveAnswers(text);
    }
}
