/*
 * Calls ExerciseRepository.saveErrorFeedback with the user id, paper id, key and question ids, and
 * returns the String it produces.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseKeyAction implements Action {
    /**
     * These fields are package-private, so same-package code can change them before execute runs.
     */
    int userId;
    int paperId;
    String key;
    ArrayList<Integer> questionIds;

    @Override
    public Serializable execute() throws Exception {
        return fetchExerciseKey();
    }

    /**
     * With this constructor both ints stay 0 and key and questionIds stay null.
     */
    public ExerciseKeyAction() {}

    public ExerciseKeyAction(int userId, int paperId, String key, ArrayList<Integer> questionIds) {
        this.userId = userId;
        this.paperId = paperId;
        this.key = key;
        this.questionIds = questionIds;
    }

    public String fetchExerciseKey() throws Exception {
        return ExerciseRepository.saveErrorFeedback(userId, paperId, key, questionIds);
    }
}
