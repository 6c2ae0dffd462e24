/*
 * Passes a list of question ids to PaperManager.checkResult and returns the Boolean it reports.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckPaperAnswersAction implements Action {

    /**
     * The list passed in is kept by reference, so later changes by the caller show up here.
     */
    private ArrayList<Integer> questionIds;

    @Override
    public Serializable execute() throws Exception {
        return checkPaperAnswers();
    }

    /**
     * With this constructor questionIds stays null and is handed to checkResult as null.
     */
    public CheckPaperAnswersAction() {}

    public CheckPaperAnswersAction(ArrayList<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    public Boolean checkPaperAnswers() throws Exception {
        return PaperManager.checkResult(questionIds);
    }
}
