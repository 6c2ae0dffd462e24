/*
 * Connects the exercise screen to two pluggable strategies: IDataStrategy fetches papers and
 * questions and submits results, and IViewStrategy supplies bars, dialogs and adapters. Each entry
 * point first checks its strategy. If the strategy is missing, the call fails, does nothing or
 * falls back to an SDK default. If a view-strategy method returns false or null, the built-in
 * dialog or adapter is used instead. The shared state is mCurrentPaper. setCurrentPaper must run
 * before getRemoteQuestions, initHeaderBar or initFooterBar, because they dereference it. Loading
 * all questions is reported to ExerciseManager rather than to a caller-supplied callback.
 */
package com.nd.up91.module.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.strategy.IDataStrategy;
import com.nd.up91.module.exercise.strategy.IViewStrategy;
import com.nd.up91.module.exercise.view.DefaultExerciseCardDialog;
import com.nd.up91.module.exercise.view.DefaultExitConfirmDialog;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.DefaultSubmitConfirmDialog;
import com.nd.up91.module.exercise.view.DefaultSummaryDialog;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.QuestionItemAdapter;
import com.nd.up91.module.exercise.view.widget.ElasticView;
import com.nd.up91.module.exercise.view.widget.ExerciseFooterBar;
import com.nd.up91.module.exercise.view.widget.ExerciseHeaderBar;

import java.io.Serializable;
import java.util.List;

/**
 * 数据通过<code>IDataStrategy</code>获取、提交；视图通过<code>IViewStrategy</code>定制，
 * 未定制的对话框和列表适配器使用SDK默认实现。
 */
public class ExerciseScene implements Serializable {
    /**
     * Built only by initHeaderBar and initFooterBar; stays null if those return early, so the
     * getters can return null.
     */
    private ExerciseHeaderBar mHeaderBar;
    private ExerciseFooterBar mFooterBar;

    private IDataStrategy mDataStrategy;
    private IViewStrategy mViewStrategy;
    /**
     * Set by the caller through setCurrentPaper, not by getRemotePaper; most methods below read it
     * without a null check.
     */
    private Paper mCurrentPaper;

    public ExerciseScene(IDataStrategy dataStrategy, IViewStrategy viewStrategy) {
        mDataStrategy = dataStrategy;
        mViewStrategy = viewStrategy;
    }

    public ExerciseHeaderBar getHeaderBar() {
        return mHeaderBar;
    }

    public ExerciseFooterBar getFooterBar() {
        return mFooterBar;
    }


    /**
     * If no data strategy is set, the callback fails at once with the localized "init invalid"
     * message; otherwise the strategy answers the callback. The fetched paper is not stored here.
     */
    public void getRemotePaper(Context context, ExerciseCallback<Paper> callback) {
        if (mDataStrategy == null) {
            callback.onFail(context.getString(R.string.exercise_init_invalid));
            return;
        }
        mDataStrategy.getPaper(callback);
    }



    /**
     * Questions are appended to the current paper in the order the strategy returns them. The
     * paper is marked complete before ExerciseManager hears true. On failure the message is
     * dropped and only false is reported. With no data strategy nothing is reported at all.
     */
    public void getRemoteQuestions(final Context context){
        if (mDataStrategy == null) {
            return;
        }
        mDataStrategy.getQuestionByQids(mCurrentPaper.getQuestionIds(), new ExerciseCallback<List<Question>>() {
            @Override
            public void onSuccess(List<Question> data) {
                for (Question question : data) {
                    mCurrentPaper.addQuestionToList(question);
                }
                mCurrentPaper.setIsGetAllQuestion(true);
                ExerciseManager.INSTANCE.getAllQuestionSuccess(context, true);
            }

            @Override
            public void onFail(String message) {
               ExerciseManager.INSTANCE.getAllQuestionSuccess(context, false);
            }
        });

    }




    /**
     * Same guard as getRemotePaper: with no data strategy the callback fails with the localized
     * message.
     */
    public void getRemoteQuestion(Context context, int qid, ExerciseCallback<Question> callback) {
        if (mDataStrategy == null) {
            callback.onFail(context.getString(R.string.exercise_init_invalid));
            return;
        }
        mDataStrategy.getQuestionByQid(qid, callback);
    }

    /**
     * With no data strategy the callback is never invoked.
     */
    public void submitPaperResult(ExerciseCallback<Boolean> callback){
        if (mDataStrategy == null) {
            return;
        }
        mDataStrategy.submitPaperResult(mCurrentPaper, callback);
    }

    public void setCurrentPaper(Paper paper){
        mCurrentPaper = paper;
    }

    public Paper getCurrentPaper() {
        return mCurrentPaper;
    }


    public void initFragmentActivity(FragmentActivity activity){
        if(mViewStrategy != null){
            mViewStrategy.initFragmentActivity(activity);
        }
    }


    /**
     * 0 means no custom background, matching how initHeaderBar treats a 0 header background.
     */
    public int getPaperBackground(){
        if(mViewStrategy == null){
            return 0;
        }else{
            return mViewStrategy.getPaperBackground();
        }
    }


    /**
     * Returns without creating mHeaderBar when either the strategy or the container is missing. A
     * header background of 0 keeps the bar's own background. The left view's click goes through
     * exitExercisePaper, so it gets the same confirm-or-finish logic.
     */
    public void initHeaderBar(final FragmentActivity activity, ViewGroup container) {
        if (mViewStrategy == null || container == null) {
            return;
        }
        mHeaderBar = new ExerciseHeaderBar(activity);

        int headerBackground = mViewStrategy.getHeaderBackground();
        if(headerBackground != 0){
            mHeaderBar.setBarBackground(headerBackground);
        }

        mHeaderBar.setRightViewAutoOrder(mViewStrategy.getHeaderElasticViewAutoOrder());
        mHeaderBar.setRightViewElasticViews(
                mViewStrategy.getHeaderElasticViews(activity.getSupportFragmentManager(), mCurrentPaper));
        mHeaderBar.setBarTitle(mViewStrategy.getHeaderTitle(mCurrentPaper));
        mHeaderBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitExercisePaper(activity);
            }
        });
        container.addView(mHeaderBar);
    }

    /**
     * A null front list is the strategy's way of saying no footer: the container is hidden and
     * mFooterBar stays null. When the paper is being checked, only the back controls are hidden.
     * The container is shown only after the bar has been added.
     */
    public void initFooterBar(FragmentActivity activity, ViewGroup container) {
        if (mViewStrategy == null || container == null) {
            return;
        }
        List<ElasticView> frontElasticViews =
                mViewStrategy.getFooterFrontElasticViews(activity, mCurrentPaper);
        if (frontElasticViews == null) {
            container.setVisibility(View.GONE);
            return;
        }
        mFooterBar = new ExerciseFooterBar(activity);
        mFooterBar.setFrontContentElasticViews(frontElasticViews);
        mFooterBar.setBackContentElasticViews(
                mViewStrategy.getFooterBackElasticViews(activity, mCurrentPaper));
        if (mCurrentPaper.getState().isPaperCheck()) {
            mFooterBar.hideBackControls();
        }
        container.addView(mFooterBar);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The immediate-exit path runs when there is no strategy, no paper, or the paper is in check
     * state. It broadcasts PAPER_EXITED with the paper, possibly null, under "BkeyPaper" and then
     * finishes the activity. Otherwise a false return from the strategy means it showed nothing,
     * so the default exit dialog appears.
     */
    public void exitExercisePaper(FragmentActivity activity) {
        if (mViewStrategy == null || mCurrentPaper == null || mCurrentPaper.getState().isPaperCheck()) {
            Bundle data = new Bundle();
            data.putSerializable("BkeyPaper", mCurrentPaper);
            ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_EXITED, data);
            activity.finish();
            return;
        }
        if (!mViewStrategy.showExitConfirmDialog(activity, mCurrentPaper)) {
            DefaultExitConfirmDialog.showExitConfirm(activity, mCurrentPaper);
        }
    }

    /**
     * Same convention as the other dialog methods: the strategy returns true when it showed its
     * own dialog, and false selects the SDK default.
     */
    public void showSubmitDialog(FragmentActivity activity){
        if(mViewStrategy == null){
            return;
        }
        if (!mViewStrategy.showCommitConfirmDialog(activity, mCurrentPaper)) {
            DefaultSubmitConfirmDialog.showSubmitConfirm(activity, mCurrentPaper);
        }
    }

    public void showScoreDialog(FragmentActivity activity) {
        if (mViewStrategy == null) {
            return;
        }
        // With no custom score dialog, the fallback is the score activity rather than a dialog.
        if (!mViewStrategy.showScoreDialog(activity, mCurrentPaper)) {
            ExerciseManager.INSTANCE.enterScoreActivity(activity, mCurrentPaper);
        }
    }

    public void showSummaryDialog(FragmentActivity activity) {
        if(mViewStrategy == null){
            return;
        }
        if (!mViewStrategy.showDefaultSummaryDialog(activity, mCurrentPaper)) {
            DefaultSummaryDialog.showSummary(activity, mCurrentPaper);
        }
    }

    /**
     * A null from the strategy, or no strategy at all, selects the default subject-input dialog.
     */
    public DialogFragment getSubjectInputDialog(Context context, Question question,
                                                UserAnswer userAnswer, DefaultSubjectInputDialog.SubjectInputListener listener){
        DialogFragment dialog = null;
        if(mViewStrategy != null){
            dialog = mViewStrategy.getSubjectInputDialog(context, question, userAnswer, listener);
        }
        if(dialog == null){
            dialog = (DefaultSubjectInputDialog.newInstance(context, question, userAnswer, listener));
        }
        return dialog;
    }

    public DialogFragment getExerciseCardDialog(Context context, Paper paper){
        DialogFragment dialog = null;
        if(mViewStrategy != null){
            dialog = mViewStrategy.getExerciseCardDialog(context, paper);
        }
        if(dialog == null){
            dialog = DefaultExerciseCardDialog.newInstance(context, paper);
        }
        return dialog;
    }


    /**
     * index and count pass through unchanged to whichever adapter is built; a null from the
     * strategy selects QuestionItemAdapter.
     */
    public BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback notifyCallback,
                                               Question question, int index, int count){
        BaseAdapter adapter = null;
        if(mViewStrategy != null){
            adapter = mViewStrategy.getPaperListviewAdapter(activity, notifyCallback, question, index, count);
        }
        if(adapter == null){
            adapter = new QuestionItemAdapter(activity, notifyCallback, question, index, count);
        }
        return adapter;
    }

    /**
     * Does nothing without a data strategy.
     */
    public void setPaperStatus(int status){
        if(mDataStrategy != null){
            mDataStrategy.setPaperStatus(status);
        }
    }

    /**
     * The hook receives the scene's current paper.
     */
    public void afterBuildPaper(FragmentActivity activity, Paper paper) {
        if(mViewStrategy == null){
            return;
        }
        mViewStrategy.afterBuildPaper(activity, mCurrentPaper);
    }


}
