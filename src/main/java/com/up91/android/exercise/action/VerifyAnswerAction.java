/*
 * Action whose execute returns the Boolean from PracticeService.syncUserAnswers for a token string
 * and an id list given to the constructor.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyAnswerAction implements Action {
    private String token;
    private ArrayList<Integer> ids;

    /**
     * With this constructor, token and ids are both null when execute passes them on.
     */
    public VerifyAnswerAction() {
    }

    public VerifyAnswerAction(String token, ArrayList<Integer> ids) {
        this.token = token;
        this.ids = ids;
    }

    @Override
    public Serializable execute() throws Exception {
        return verifyAnswer();
    }

    public Boolean verifyAnswer() throws Exception {
        return PracticeService.syncUserAnswers(token, ids);
    }
}
