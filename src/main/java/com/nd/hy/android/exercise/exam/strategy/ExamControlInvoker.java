/*
 * Default navigation and control hooks for the exam flow. Screen changes use explicit Intents: the
 * info screen, or a caller-supplied replacement, and the paper screen, which receives a new-paper
 * status and an optional paper. The remaining commands touch no view directly; each sends a local
 * broadcast whose action comes from ExerciseActionRegistry. Only receivers registered with
 * LocalBroadcastManager in this process react, and if none is registered nothing happens.
 * checkExam and continueExam always report false.
 */
package com.nd.hy.android.exercise.exam.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.view.ExamInfoActivity;
import com.nd.hy.android.exercise.exam.view.ExamPaperActivity;
import com.nd.hy.android.exercise.exam.view.OnlineExamInfoFrag;
import com.nd.up91.module.exercise.action.ExerciseActionRegistry;
import com.nd.up91.module.exercise.data.PaperStatus;

/**
 * 默认的考试控制调用。
 */
public class ExamControlInvoker implements IExamControlInvoker {

    @Override
    public void enterExamInfoActivity(FragmentActivity activity, Bundle argus, Class<? extends Activity> overrideActivity) {
        // A non-null override replaces ExamInfoActivity. Both branches copy argus into the extras
        // and start the activity the same way.
        if (overrideActivity != null) {
            Intent intent = new Intent(activity, overrideActivity);
            intent.putExtras(argus);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ExamInfoActivity.class);
            intent.putExtras(argus);
            activity.startActivity(intent);
        }
    }


    /**
     * Always false, because the default performs no check.
     */
    @Override
    public boolean checkExam(Context context) {
        return false;
    }

    @Override
    public Class<? extends Fragment> getOnlineExamFgClazz() {
        return OnlineExamInfoFrag.class;
    }

    /**
     * Starts ExamPaperActivity from any Context. It returns true once the start is requested,
     * whether or not a paper was given.
     */
    @Override
    public boolean startExam(Context context, ExamPaper examPaper) {
        Intent intent = new Intent(context, ExamPaperActivity.class);
        Bundle bundle = new Bundle();
        // The keys are plain strings, so the paper screen gets these values only by reading the
        // same "BkeyExerciseStatus" and "BkeyPaper" names.
        bundle.putSerializable("BkeyExerciseStatus", PaperStatus.NEW_PAPER);
        // With a null paper the "BkeyPaper" key is left out rather than stored as null.
        if (examPaper != null) {
            bundle.putSerializable("BkeyPaper", examPaper);
        }
        intent.putExtras(bundle);
        // NEW_TASK lets a non-Activity Context, such as the application context, start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Always false, because the default offers no resume.
     */
    @Override
    public boolean continueExam(Context context) {
        return false;
    }

    /**
     * The index travels under "BkeyPaperPosition". No range check is done here, so receivers get
     * whatever value is passed, for example -1.
     */
    @Override
    public void setPaperPosition(Context context, int index) {
        Intent intent = new Intent(ExerciseActionRegistry.setPaperPositionAction);
        Bundle bundle = new Bundle();
        bundle.putInt("BkeyPaperPosition", index);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This broadcast and the ones below carry no extras, so the action string alone selects the
     * handler.
     */
    @Override
    public void showExamCard(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examShowCardAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void closeExamCard(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examCloseCardAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void showCommitExamDialog(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examShowCommitDialogAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void commitExamResult(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examCommitPaperAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void showExamTimeupDialog(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examShowTimeupDialogAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void exitExamPaper(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examExitAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void showPaperSummary(Context context) {
        Intent intent = new Intent(ExerciseActionRegistry.examShowSummaryAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
