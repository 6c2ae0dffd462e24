/*
 * Holds a paper id and a user id so that execute can call ExerciseRepository.endRace with them and
 * return the RequestBooleanResult it gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.RequestBooleanResult;

import java.io.Serializable;

public class BooleanCheckAction implements Action {
    private int paperId;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return checkBoolean();
    }

    /**
     * With this constructor both ids stay 0, and endRace receives 0 and 0.
     */
    public BooleanCheckAction() {}

    public BooleanCheckAction(int paperId, int userId) {
        this.paperId = paperId;
        this.userId = userId;
    }

    public RequestBooleanResult checkBoolean() throws Exception {
        return ExerciseRepository.endRace(paperId, userId);
    }
}
