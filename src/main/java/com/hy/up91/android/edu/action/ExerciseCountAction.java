/*
 * Wraps a paged, date-bounded race query. The seven constructor arguments are stored and passed in
 * the same order to RaceService.syncFinishRaces, and its Integer result becomes the action's
 * result.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.RaceService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class ExerciseCountAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return countExercise();
    }

    public Integer countExercise() throws Exception {
        // The argument order must match the service signature. The adjacent ints pageIndex and
        // pageSize, and the two booleans, could be swapped without a compile error.
        return RaceService.syncFinishRaces(courseId, startDate, endDate, pageIndex, pageSize, includeFinished, includeUnfinished);
    }

    private int courseId;
    /**
     * Both dates are passed through as plain strings and are not checked here. They are null when
     * the no-argument constructor is used.
     */
    private String startDate;
    private String endDate;
    private int pageIndex;
    private int pageSize;
    /**
     * The two flags are independent, so both true, both false or either one alone reaches the
     * service exactly as given.
     */
    private boolean includeFinished;
    private boolean includeUnfinished;

    public ExerciseCountAction(int courseId, String startDate, String endDate, int pageIndex, int pageSize,
                               boolean includeFinished, boolean includeUnfinished) {
        this.courseId = courseId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.includeFinished = includeFinished;
        this.includeUnfinished = includeUnfinished;
    }

    public ExerciseCountAction() {

    }
}
