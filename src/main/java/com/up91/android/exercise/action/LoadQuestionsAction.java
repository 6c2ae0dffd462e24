/*
 * Action that fetches a batch of questions: execute returns the BaseEntry wrapping the Question
 * list that QuestionLoader.loadQuestions gives for a paper id, an id list and a count.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.QuestionLoader;
import com.up91.android.exercise.service.model.question.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadQuestionsAction implements Action {
    private int paperId;
    private ArrayList<Integer> ids;
    private int count;

    public LoadQuestionsAction() {
    }

    /**
     * Stores the caller's list itself, so changes made to it before execute runs are seen by the
     * loader.
     */
    public LoadQuestionsAction(int paperId, ArrayList<Integer> ids, int count) {
        this.paperId = paperId;
        this.ids = ids;
        this.count = count;
    }

    @Override
    public Serializable execute() throws Exception {
        return loadQuestions();
    }

    public BaseEntry<List<Question>> loadQuestions() throws Exception {
        return QuestionLoader.loadQuestions(paperId, ids, count);
    }
}
