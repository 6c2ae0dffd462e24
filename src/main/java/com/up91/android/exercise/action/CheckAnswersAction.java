/*
 * Wraps one call as a framework Action: execute returns the Boolean that
 * PaperManager.fetchUserAnswers gives for the paper id and id list passed to the constructor.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckAnswersAction implements Action {
    private int paperId;
    private ArrayList<Integer> ids;

    /**
     * With this constructor, paperId stays 0 and ids stays null when execute runs.
     */
    public CheckAnswersAction() {
    }

    public CheckAnswersAction(int paperId, ArrayList<Integer> ids) {
        this.ids = ids;
        this.paperId = paperId;
    }

    @Override
    public Serializable execute() throws Exception {
        return checkAnswers();
    }

    public Boolean checkAnswers() throws Exception {
        return PaperManager.fetchUserAnswers(paperId, ids);
    }
}
