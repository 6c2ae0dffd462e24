/*
 * Loads brush question ids. The constructor stores the paper id, token, user id and type, and
 * execute passes them in that order to PracticeService.loadBrushQuestionIds, returning its
 * BrushQuestionIds.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.brush.BrushQuestionIds;

import java.io.Serializable;

public class BrushQuestionIdsAction implements Action {
    private int paperId;
    private String token;
    private int userId;
    private int type;

    @Override
    public Serializable execute() throws Exception {
        return fetchBrushQuestionIds();
    }

    /**
     * With this constructor the token stays null and the three ints stay 0.
     */
    public BrushQuestionIdsAction() {}

    public BrushQuestionIdsAction(int paperId, String token, int userId, int type) {
        this.paperId = paperId;
        this.token = token;
        this.userId = userId;
        this.type = type;
    }

    public BrushQuestionIds fetchBrushQuestionIds() throws Exception {
        return PracticeService.loadBrushQuestionIds(paperId, token, userId, type);
    }
}
