/*
 * Queries a page of races for one course through RaceService.syncMyFinishRaces and returns the
 * Integer it produces. The constructor values pass through unchanged.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.RaceService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class ScoreQueryAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return queryScore();
    }

    public Integer queryScore() throws Exception {
        // pageIndex and pageSize are same-typed neighbours, and so are the two flags, so keep
        // their order matching the service.
        return RaceService.syncMyFinishRaces(courseId, pageIndex, pageSize, onlyFinished, withDetail);
    }

    /**
     * The ints default to 0 and the flags to false with the no-argument constructor.
     */
    private int courseId;
    private int pageIndex;
    private int pageSize;
    private boolean onlyFinished;
    private boolean withDetail;

    public ScoreQueryAction() {

    }

    public ScoreQueryAction(int courseId, int pageIndex, int pageSize, boolean onlyFinished, boolean withDetail) {
        this.courseId = courseId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.onlyFinished = onlyFinished;
        this.withDetail = withDetail;
    }
}
