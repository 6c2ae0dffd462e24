/*
 * The paper screens call these hooks to customise the header, footer, backgrounds, dialogs and
 * question list; the host passes one implementation, with its IDataStrategy, to
 * ExerciseManager.setExerciseScene.
 */
package com.nd.up91.module.exercise.strategy;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.BaseAdapter;

import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;

import java.util.List;

/**
 * View hooks of the paper screens. Zero, null or false means "not customised": ExerciseScene then
 * uses the module's default.
 */
public interface IViewStrategy {
    void initFragmentActivity(FragmentActivity activity);

    String getHeaderTitle(Paper paper);

    /**
     * Returns a resource id; 0 is never a valid resource id, so it works as the "none" value.
     */
    int getHeaderBackground();

    boolean afterBuildPaper(FragmentActivity activity, Paper paper);

    List<ElasticView> getHeaderElasticViews(FragmentManager fragmentManager, Paper paper);

    /**
     * Boxed, so null is a third answer apart from true and false.
     */
    Boolean getHeaderElasticViewAutoOrder();

    int getPaperBackground();

    DialogFragment getExerciseCardDialog(Context context, Paper paper);

    List<ElasticView> getFooterFrontElasticViews(FragmentActivity activity, Paper paper);

    List<ElasticView> getFooterBackElasticViews(FragmentActivity activity, Paper paper);

    boolean showScoreDialog(FragmentActivity activity, Paper paper);

    boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper);

    boolean showExitConfirmDialog(FragmentActivity activity, Paper paper);

    boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper);

    /**
     * The listener type is the default dialog's, so a custom dialog reports input through the same
     * interface.
     */
    DialogFragment getSubjectInputDialog(Context context, Question question, UserAnswer userAnswer,
                                         DefaultSubjectInputDialog.SubjectInputListener listener);

    /**
     * The adapter gets the same NotifyCallback type as the host, so the list can report state
     * changes.
     */
    BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback callback, Question question,
                                        int index, int count);
}
