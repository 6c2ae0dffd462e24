/*
 * Hands an ErrorQuestionId to PracticeService.setCollectState and returns the Boolean it gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.request.ErrorQuestionId;

import java.io.Serializable;

public class ErrorQuestionCheckAction implements Action {
    /**
     * Package-private, unlike most fields of the other actions, so code in the same package can
     * read or replace it before execute.
     */
    ErrorQuestionId errorId;

    @Override
    public Serializable execute() throws Exception {
        return checkErrorQuestion();
    }

    /**
     * With this constructor errorId stays null.
     */
    public ErrorQuestionCheckAction() {}

    public ErrorQuestionCheckAction(ErrorQuestionId errorId) {
        this.errorId = errorId;
    }

    public Boolean checkErrorQuestion() throws Exception {
        return PracticeService.setCollectState(errorId);
    }
}
