/*
 * The calls the exam module exposes to run an exam. They open the info screen, with an optional
 * replacement activity class, and start, continue or review a paper. Others command the open exam
 * screen: move to a question, show or close the answer card, show the commit or time-up dialog,
 * commit, exit and show the summary.
 */
package com.nd.hy.android.exercise.exam.strategy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.exercise.exam.data.ExamPaper;

/**
 * The exam's control calls: start/continue/check, and the commands sent to the open exam screen.
 */
public interface IExamControlInvoker {
    void enterExamInfoActivity(FragmentActivity activity, Bundle argus, Class<? extends Activity> overrideActivity);

    /**
     * ExamInfoActivity creates ExamManager's class of this kind through Fragment.instantiate, so
     * such a class needs a public no-argument constructor.
     */
    Class<? extends Fragment> getOnlineExamFgClazz();

    boolean startExam(Context context, ExamPaper examPaper);

    boolean continueExam(Context context);

    boolean checkExam(Context context);

    void setPaperPosition(Context context, int index);

    void showExamCard(Context context);

    void closeExamCard(Context context);

    void showCommitExamDialog(Context context);

    void commitExamResult(Context context);

    void showExamTimeupDialog(Context context);

    void exitExamPaper(Context context);

    void showPaperSummary(Context context);
}
