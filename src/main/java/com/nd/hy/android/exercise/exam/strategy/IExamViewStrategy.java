/*
 * Lets the host restyle the exam screens: backgrounds, header and footer views, the subject input
 * and answer card dialogs, the question list adapter and the card footer. The show* methods decide
 * the summary, time-up, exit, commit and score dialogs. initFragmentActivity and
 * afterPagerDataLoaded hand the host the activity and paper so it can act at those points.
 */
package com.nd.hy.android.exercise.exam.strategy;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;

import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;

import java.util.List;

/**
 * View hooks of the exam screens. Zero, null or false means "not customised": ExamScene then uses
 * the default.
 */
public interface IExamViewStrategy {
    void initFragmentActivity(FragmentActivity activity);

    /**
     * Both background values are resource ids, so 0 means "keep the default".
     */
    int getPaperBackground();

    int getHeaderBackground();

    List<ElasticView> getHeaderElasticViews(Context context, Paper paper);

    /**
     * A boxed Boolean, so null can mean "default order", apart from true and false.
     */
    Boolean getHeaderElasticViewAutoOrder();

    View getHeaderTitleView(Context context, Paper paper);

    List<ElasticView> getFooterFrontElasticViews(Paper paper);

    List<ElasticView> getFooterBackElasticViews(Paper paper);

    /**
     * Returning null keeps DefaultSubjectInputDialog. A replacement receives the same
     * SubjectInputListener to report through.
     */
    DialogFragment getSubjectInputDialog(Context context, Question question, UserAnswer userAnswer,
                                         DefaultSubjectInputDialog.SubjectInputListener listener);

    DialogFragment getExerciseCardDialog(Context context, Paper paper);

    /**
     * Returning true means the host handled the dialog itself, and false lets the default one
     * show. The same holds for the four show* methods below.
     */
    boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper);

    boolean showDefaultExamTimeupDialog(FragmentActivity activity, Paper paper);

    boolean showExitConfirmDialog(FragmentActivity activity, Paper paper);

    boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper);

    boolean showScoreDialog(FragmentActivity activity, Paper paper);

    /**
     * Builds the list adapter for one question page. position and count are passed with the
     * question, and null keeps the default adapter.
     */
    BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback callback, Question question,
                                        int position, int count);

    View getCardFooterView(FragmentActivity activity, Paper paper);

    void afterPagerDataLoaded(FragmentActivity activity, Paper paper);
}
