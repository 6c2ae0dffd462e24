/*
 * Holds a paper id and a user id so that execute can call ExerciseRepository.startRace with them
 * and return the RequestBooleanResult it gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.RequestBooleanResult;

import java.io.Serializable;

public class BooleanResultAction implements Action {
    private int paperId;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchBooleanResult();
    }

    /**
     * With this constructor both ids stay 0, and startRace receives 0 and 0.
     */
    public BooleanResultAction() {}

    public BooleanResultAction(int paperId, int userId) {
        this.paperId = paperId;
        this.userId = userId;
    }

    public RequestBooleanResult fetchBooleanResult() throws Exception {
        return ExerciseRepository.startRace(paperId, userId);
    }
}
