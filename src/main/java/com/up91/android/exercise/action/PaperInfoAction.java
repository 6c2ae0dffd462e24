/*
 * Loads a paper's PaperInfo through PaperManager.loadPaperInfo, passing the paper id, user id and
 * three mode flags: practice, review and retry.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.paper.PaperInfo;

import java.io.Serializable;

public class PaperInfoAction implements Action {
    private int paperId;
    private boolean isPractice;
    private int userId;
    private boolean isReview;
    private boolean isRetry;

    @Override
    public Serializable execute() throws Exception {
        return fetchPaperInfo();
    }

    /**
     * With this constructor the ids stay 0 and every flag stays false.
     */
    public PaperInfoAction() {}

    public PaperInfoAction(int paperId, boolean isPractice, int userId, boolean isReview,
                           boolean isRetry) {
        this.paperId = paperId;
        this.isPractice = isPractice;
        this.userId = userId;
        this.isReview = isReview;
        this.isRetry = isRetry;
    }

    /**
     * The arguments keep the constructor's order: paper id, practice flag, user id, review flag,
     * retry flag.
     */
    public PaperInfo fetchPaperInfo() throws Exception {
        return PaperManager.loadPaperInfo(paperId, isPractice, userId, isReview, isRetry);
    }
}
