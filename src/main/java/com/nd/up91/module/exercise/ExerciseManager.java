/*
 * A single enum instance keeps the scene, the project type and one notify callback as state shared
 * by the whole process, so the host must set a scene before any start method launches anything.
 * Each start method sets the scene's paper status and then launches the paper screen with the
 * status, an optional paper and the project type in its extras. After that, control runs two ways:
 * the navigation methods send local broadcasts carrying registry actions, and notifyPaperState
 * passes screen events back to the host's callback.
 */
package com.nd.up91.module.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.nd.up91.module.exercise.action.ExerciseActionRegistry;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.ProjectType;
import com.nd.up91.module.exercise.strategy.IDataStrategy;
import com.nd.up91.module.exercise.strategy.IViewStrategy;
import com.nd.up91.module.exercise.view.ExerciseCardPopupWindow;
import com.nd.up91.module.exercise.view.PaperActivity;
import com.nd.up91.module.exercise.view.ScoreActivity;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;

/**
 * Entry of the exercise module: holds the scene the host set, starts the paper and score screens,
 * and drives the open paper screen through local broadcasts (ExerciseActionRegistry).
 */
public enum ExerciseManager {
    INSTANCE;

    /**
     * Null until setExerciseScene is called; enterPaperActivity checks it before launching
     * anything.
     */
    private ExerciseScene mExerciseScene;
    /**
     * Null until regiestStateNotify is called; notifyPaperState drops every event while it is
     * null.
     */
    private NotifyCallback mNotifyCallback;
    /**
     * Put under "projectType" in every paper launch; if it was never set, null is put as is.
     */
    private ProjectType mProjectType;

    public ExerciseScene getExerciseScene() {
        return mExerciseScene;
    }

    /**
     * Replaces the whole scene; a paper set on the previous scene is lost.
     */
    public void setExerciseScene(IDataStrategy dataStrategy, IViewStrategy viewStrategy) {
        mExerciseScene = new ExerciseScene(dataStrategy, viewStrategy);
    }

    public ProjectType getProjectType() {
        return mProjectType;
    }

    public void setProjectType(ProjectType projectType) {
        mProjectType = projectType;
    }

    /**
     * Only one callback is kept; registering again replaces it.
     */
    public void regiestStateNotify(NotifyCallback callback) {
        mNotifyCallback = callback;
    }

    public void notifyPaperState(NotifyStatus status, Bundle bundle) {
        if (mNotifyCallback != null) {
            mNotifyCallback.onNotify(status, bundle);
        }
    }

    /**
     * Status codes passed to the data strategy: 0 start, 1 continue, 2 check, 3 check wrong answers.
     */
    public boolean startExercise(Context context) {
        if (mExerciseScene != null) {
            // Only an existing scene gets the status, so with no scene nothing changes and
            // enterPaperActivity returns false.
            mExerciseScene.setPaperStatus(0);
        }
        return enterPaperActivity(context, PaperStatus.NEW_PAPER);
    }

    public boolean continueExercise(Context context) {
        if (mExerciseScene != null) {
            mExerciseScene.setPaperStatus(1);
        }
        return enterPaperActivity(context, PaperStatus.CONTINUE_PAPER);
    }

    public boolean checkExercise(Context context) {
        if (mExerciseScene != null) {
            mExerciseScene.setPaperStatus(2);
        }
        return enterPaperActivity(context, PaperStatus.CHECK_PAPER);
    }

    /**
     * The launch carries no specific paper, so the "BkeyPaper" extra is left out.
     */
    public boolean enterPaperActivity(Context context, PaperStatus status) {
        return enterPaperActivity(context, status, null);
    }

    /**
     * Without a scene nothing starts and false is returned. NEW_TASK lets a non-activity context
     * start the paper screen.
     */
    public boolean enterPaperActivity(Context context, PaperStatus status, Paper paper) {
        if (mExerciseScene == null) {
            return false;
        }
        Intent intent = new Intent(context, PaperActivity.class);
        Bundle bundle = new Bundle();
        // The enum passed by the caller is stored here, for example CONTINUE_PAPER from
        // continueExercise, separately from the integer given to the scene.
        bundle.putSerializable("BkeyExerciseStatus", status);
        if (paper != null) {
            bundle.putSerializable("BkeyPaper", paper);
        }
        bundle.putSerializable("projectType", mProjectType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // True is returned once the start request is made, not once the screen appears.
        context.startActivity(intent);
        return true;
    }

    public void enterScoreActivity(FragmentActivity activity, Paper paper) {
        // A null paper starts nothing, and the caller gets no sign of it.
        if (paper == null) {
            return;
        }
        Intent intent = new Intent(activity, ScoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaper", paper);
        intent.putExtras(bundle);
        // Request code 1: the paper screen finishes when the score screen returns.
        activity.startActivityForResult(intent, 1);
    }

    public ExerciseCardPopupWindow getExerciseCardPopupWindow(FragmentActivity activity, View anchorView) {
        // Each call builds a new popup from the scene's current paper; the constructor does not
        // show it.
        return new ExerciseCardPopupWindow(activity, mExerciseScene.getCurrentPaper(), anchorView);
    }

    public void setPaperPosition(Context context, int index) {
        // ExerciseCardPopupWindow passes the clicked cell's grid position as this index.
        Intent intent = new Intent(ExerciseActionRegistry.setPaperPositionAction);
        intent.putExtra("BkeyPaperPosition", index);
        send(context, intent);
    }

    public void setPaperNextPosition(Context context) {
        // Only the action is sent, with no extras, here and in the methods down to
        // showPaperSummary.
        send(context, new Intent(ExerciseActionRegistry.setPaperNextPositionAction));
    }

    public void showExerciseCard(Context context) {
        send(context, new Intent(ExerciseActionRegistry.showCardAction));
    }

    public void closeExerciseCard(Context context) {
        send(context, new Intent(ExerciseActionRegistry.closeCardAction));
    }

    public void showCommitExerciseDialog(Context context) {
        send(context, new Intent(ExerciseActionRegistry.showCommitDialogAction));
    }

    public void commitExerciseResult(Context context) {
        send(context, new Intent(ExerciseActionRegistry.commitPaperAction));
    }

    public void exitExercisePaper(Context context) {
        send(context, new Intent(ExerciseActionRegistry.exitAction));
    }

    public void showPaperSummary(Context context) {
        send(context, new Intent(ExerciseActionRegistry.showSummaryAction));
    }


    /**
     * Tells the answer card whether all the paper's questions have been loaded.
     */
    public void getAllQuestionSuccess(Context context, boolean success) {
        Intent intent = new Intent(ExerciseActionRegistry.getAllQuestionSuccessAction);
        // Receivers that read this extra with a default of false, as ExerciseCardPopupWindow does,
        // treat a missing value as a failed load.
        intent.putExtra("getAllQuestionIsSuccess", success);
        send(context, intent);
    }

    private void send(Context context, Intent intent) {
        // Only receivers registered with LocalBroadcastManager in this process get the intent, and
        // delivery is queued, so this returns before any receiver runs.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
