/*
 * Loads a paper's ranking list from PaperManager, choosing between two calls based on the stored
 * type.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseListAction implements Action {
    private int paperId;
    private int type;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchExerciseList();
    }

    public ExerciseListAction() {}

    /**
     * Type comes first in the parameters, ahead of paperId and userId, which differs from the
     * field order.
     */
    public ExerciseListAction(int type, int paperId, int userId) {
        this.paperId = paperId;
        this.userId = userId;
        this.type = type;
    }

    public ArrayList<Object> fetchExerciseList() throws Exception {
        // Any nonzero type goes to getPaperRankWithSelf with that type; for example, type 3 calls
        // getPaperRankWithSelf(paperId, userId, 3). Type 0 uses getPaperRank, which takes no type.
        if (type != 0) {
            return PaperManager.getPaperRankWithSelf(paperId, userId, type);
        }
        return PaperManager.getPaperRank(paperId, userId);
    }
}
