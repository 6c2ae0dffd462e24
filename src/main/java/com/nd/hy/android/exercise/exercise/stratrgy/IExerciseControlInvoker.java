/*
 * The exercise module's control calls. They move within the paper, show or close the answer card,
 * show the commit dialog, commit, exit and show the summary. Others start, continue or check an
 * exercise, and open the paper screen in a given status, with or without a specific paper, or the
 * score screen.
 */
package com.nd.hy.android.exercise.exercise.stratrgy;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.ProjectType;

/**
 * The exercise module's control calls (ExerciseManager's), as a host proxy exposes them.
 */
public interface IExerciseControlInvoker {
    /**
     * Jumps to the given page number; setPaperNextPosition instead moves one page on from the
     * current one.
     */
    void setPaperPosition(Context context, int targetPagerNumber);

    void setPaperNextPosition(Context context);

    void setProjectType(ProjectType projectType);

    void showExerciseCard(Context context);

    void closeExerciseCard(Context context);

    void showCommitExerciseDialog(Context context);

    void commitExerciseResult(Context context);

    void exitExercisePaper(Context context);

    void showPaperSummary(Context context);

    boolean startExercise(Context context);

    boolean continueExercise(Context context);

    boolean checkExercise(Context context);

    boolean enterPaperActivity(Context context, PaperStatus paperStatus);

    /**
     * This overload hands over the paper to open, while the two-argument form leaves the choice of
     * paper to the implementation.
     */
    boolean enterPaperActivity(Context context, PaperStatus paperStatus, Paper paper);

    void enterScoreActivity(FragmentActivity activity, Paper paper);
}
