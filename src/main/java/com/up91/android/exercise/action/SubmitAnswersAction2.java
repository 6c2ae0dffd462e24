/*
 * Action that runs QuestionLoader.prefetchQuestionPage with an id list and a paper id, and yields
 * no value.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.helper.QuestionLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitAnswersAction2 implements Action {
    private ArrayList<Integer> ids;
    private int paperId;

    public SubmitAnswersAction2(ArrayList<Integer> ids, int paperId) {
        this.ids = ids;
        this.paperId = paperId;
    }

    public SubmitAnswersAction2() {
    }

    @Override
    public Serializable execute() throws Exception {
        return submitAnswers();
    }

    public None submitAnswers() throws Exception {
        QuestionLoader.prefetchQuestionPage(ids, paperId);
        // The None return type carries no data here: execute always returns null once the call
        // completes without throwing.
        return null;
    }
}
