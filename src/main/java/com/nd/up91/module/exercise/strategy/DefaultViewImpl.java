/*
 * Supplies a do-nothing implementation of IViewStrategy that a caller can subclass and override
 * selectively. Apart from the header title, which is read from the paper, every method returns a
 * fixed value: 0 for background resources, false for the dialog and after-build hooks, and null
 * for element lists, dialogs, the auto-order flag and the list adapter. No fields are kept, so one
 * instance can serve any number of papers.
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
 * 一些默认的试卷界面实现，方便外部class简单处理后即可使用
 */
public class DefaultViewImpl implements IViewStrategy {

    /**
     * Does nothing with the activity; a subclass may override it.
     */
    @Override
    public void initFragmentActivity(FragmentActivity activity) {

    }

    @Override
    public String getHeaderTitle(Paper paper) {
        // A null paper gives an empty title instead of a NullPointerException.
        return paper == null ? "" : paper.getTitle();
    }

    @Override
    public int getHeaderBackground() {
        // 0 is returned here in place of a resource id.
        return 0;
    }

    @Override
    public boolean afterBuildPaper(FragmentActivity activity, Paper paper) {
        return false;
    }

    @Override
    public List<ElasticView> getHeaderElasticViews(FragmentManager fragmentManager, Paper paper) {
        return null;
    }

    @Override
    public Boolean getHeaderElasticViewAutoOrder() {
        // Returns a boxed null, a third state distinct from true and false.
        return null;
    }

    @Override
    public int getPaperBackground() {
        return 0;
    }

    @Override
    public DialogFragment getExerciseCardDialog(Context context, Paper paper) {
        return null;
    }

    @Override
    public List<ElasticView> getFooterFrontElasticViews(FragmentActivity fragmentActivity, Paper paper) {
        return null;
    }

    @Override
    public List<ElasticView> getFooterBackElasticViews(FragmentActivity fragmentActivity, Paper paper) {
        return null;
    }

    @Override
    public boolean showScoreDialog(FragmentActivity activity, Paper paper) {
        return false;
    }

    @Override
    public boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper) {
        return false;
    }

    @Override
    public boolean showExitConfirmDialog(FragmentActivity activity, Paper paper) {
        return false;
    }

    @Override
    public boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper) {
        return false;
    }

    @Override
    public DialogFragment getSubjectInputDialog(Context activity, Question question, UserAnswer userAnswer, DefaultSubjectInputDialog.SubjectInputListener subjectInputListener) {
        return null;
    }

    @Override
    public BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback callback, Question question, int defaultIndex, int defaultCount) {
        // No adapter is supplied; the index and count arguments are ignored.
        return null;
    }
}
