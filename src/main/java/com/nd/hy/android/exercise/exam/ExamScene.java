/*
 * Holds the state of one exam session and routes data and view requests to two pluggable
 * strategies. The data strategy loads the paper, questions and saved answers and submits results.
 * The view strategy supplies backgrounds, bar contents, dialogs and adapters. Most view methods
 * first offer the job to the view strategy and fall back to a built-in dialog, adapter or screen
 * when it declines by returning false or null. The scene keeps the current ExamPaper that these
 * calls read and fill, so setCurrentPaper must run before the question, answer, bar and dialog
 * methods have a paper to work on.
 */
package com.nd.hy.android.exercise.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.strategy.IExamDataStrategy;
import com.nd.hy.android.exercise.exam.strategy.IExamViewStrategy;
import com.nd.hy.android.exercise.exam.view.DefaultExamExitConfirmDialog;
import com.nd.hy.android.exercise.exam.view.DefaultExamSummaryDialog;
import com.nd.hy.android.exercise.exam.view.DefaultExamTimeupTipsDialog;
import com.nd.hy.android.exercise.exam.view.ExamHeaderBar;
import com.nd.hy.android.exercise.exam.view.QuestionAdapter;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.DefaultExerciseCardDialog;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.DefaultSubmitConfirmDialog;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;
import com.nd.up91.module.exercise.view.widget.ExerciseFooterBar;

import java.io.Serializable;
import java.util.List;

/**
 * 考试场景, 负责入口
 */
public class ExamScene implements Serializable{

    // 头尾工具
    private ExamHeaderBar mHeaderBar;
    private ExerciseFooterBar mFooterBar;

    // 考试数据层
    private ExamPaper mCurrentPaper;

    private IExamViewStrategy mViewStrategy;
    private IExamDataStrategy mDataStrategy;

    public IExamViewStrategy getmViewStrategy() {
        return mViewStrategy;
    }

    public void setmViewStrategy(IExamViewStrategy mViewStrategy) {
        this.mViewStrategy = mViewStrategy;
    }

    public IExamDataStrategy getmDataStrategy() {
        return mDataStrategy;
    }

    public void setmDataStrategy(IExamDataStrategy mDataStrategy) {
        this.mDataStrategy = mDataStrategy;
    }

    /**
     * Either strategy may be null; every method that uses a strategy checks it for null first and
     * returns early or falls back.
     */
    public ExamScene(IExamDataStrategy iExamDataStrategy, IExamViewStrategy iExamViewStrategy) {
        this.mDataStrategy = iExamDataStrategy;
        this.mViewStrategy = iExamViewStrategy;
    }

    public ExamHeaderBar getHeaderBar() {
        return mHeaderBar;
    }

    public ExerciseFooterBar getFooterBar() {
        return mFooterBar;
    }

    /**
     * 从远程获取试卷
     * @param context 上下文
     * @param callback 回调
     */
    public void getRemotePaper(Context context, final ExerciseCallback<ExamPaper> callback) {
        // Without a data strategy the callback fails at once with the exercise_init_invalid string
        // instead of reaching the strategy.
        if (mDataStrategy == null) {
            callback.onFail(context.getString(R.string.exercise_init_invalid));
            return;
        }
        mDataStrategy.getPaper(callback);
    }
    /*
        给接入模块的便捷方法, 最后一个固定数据加载完成的回调 , 供接入模块调用
    */
    public void doSomethingAfterPagerDataLoaded(FragmentActivity activity, Paper paper) {
        // Exceptions thrown by the view strategy's afterPagerDataLoaded are caught and printed, so
        // they do not propagate to the caller.
        try {
            if (mViewStrategy != null) {
                mViewStrategy.afterPagerDataLoaded(activity, paper);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    public void getRemoteQuestions() {
       if(mDataStrategy == null || mCurrentPaper == null){
           return;
       }
       // Each returned question is appended to the current paper in the order given; a failure is
       // ignored and leaves the paper's list unchanged.
       mDataStrategy.getQuestionByQids(mCurrentPaper.getQuestionIds(), new ExerciseCallback<List<Question>>() {
           @Override
           public void onSuccess(List<Question> obj) {
               for(Question question : obj){
                   mCurrentPaper.addQuestionToList(question);
               }
           }

           @Override
           public void onFail(String info) {

           }
       });
    }

    public void getExamAnswerFromDb(){
        if(mDataStrategy == null || mCurrentPaper == null){
            return;
        }
         // Loads the answers stored for this paper's id through the data strategy and replaces the
         // paper's user answers with them.
         List<UserAnswer> uAnswerList =  mDataStrategy.getExamAnswerFromDb(mCurrentPaper.getId());
         mCurrentPaper.setUserAnswers(uAnswerList);

    }

    public void getRemoteQuestion(Context context, int currentQid, final ExerciseCallback<Question> callback) {
        if (mDataStrategy == null) {
            callback.onFail( context.getString(R.string.exercise_init_invalid));
            return;
        }
        mDataStrategy.getQuestionByQid(currentQid, callback);
    }

    public void submitPaperResult(final ExerciseCallback<Boolean> callback) {
        // Without a data strategy the callback is never invoked, so a caller waiting on it gets no
        // reply.
        if(mDataStrategy == null){
            return;
        }
        mDataStrategy.submitPaperResult(mCurrentPaper, callback);
    }
    public void setCurrentPaper(ExamPaper examPaper) {
        this.mCurrentPaper = examPaper;
    }
    public ExamPaper getCurrentPaper(){
        return mCurrentPaper;
    }

    public void initFragmentActivity(FragmentActivity activity){
        if( mViewStrategy != null){
            mViewStrategy.initFragmentActivity( activity );
        }
    }

    /**
     * 0 means no background resource when no view strategy is set.
     */
    public int getPaperBackground() {
        if( mViewStrategy == null ){
            return 0;
        }
        return mViewStrategy.getPaperBackground();
    }

    public void initHeaderBar(final FragmentActivity activity,ViewGroup parent) {
        if(mViewStrategy == null || parent == null){
            return;
        }
        mHeaderBar = new ExamHeaderBar(activity);
        int headerBackground  = mViewStrategy.getHeaderBackground();
        // 0 means the strategy supplies no header background, so the bar keeps its default one.
        if( headerBackground !=0 ){
            mHeaderBar.setBarBackground(headerBackground);
        }
        mHeaderBar.setRightViewAutoOrder( mViewStrategy.getHeaderElasticViewAutoOrder() );
        mHeaderBar.setRightViewElasticViews(mViewStrategy.getHeaderElasticViews(activity, mCurrentPaper));
        mHeaderBar.setBarTitleView(mViewStrategy.getHeaderTitleView(activity, mCurrentPaper));
        // The left button runs the same exit flow as exitExamPaper, which may show a confirmation
        // dialog first.
        mHeaderBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    exitExamPaper(activity);
            }
        });
        parent.addView(mHeaderBar);
    }

    public void initFooterBar(final FragmentActivity activity,ViewGroup parent) {
        if(mViewStrategy == null || parent == null){
            return;
        }
        List<ElasticView> elasticViewList = mViewStrategy.getFooterFrontElasticViews(mCurrentPaper);
        // A null front list means no footer: the container is hidden and no footer bar is created,
        // and mFooterBar keeps whatever value it had before.
        if(elasticViewList == null){
            parent.setVisibility(View.GONE);
            return;
        }
        mFooterBar = new ExerciseFooterBar(activity);
        mFooterBar.setFrontContentElasticViews(elasticViewList);
        mFooterBar.setBackContentElasticViews(mViewStrategy.getFooterBackElasticViews(mCurrentPaper));

        if( mCurrentPaper.getState().isPaperCheck()){
            mFooterBar.hideBackControls();
        }

        parent.addView(mFooterBar);
        parent.setVisibility(View.VISIBLE);
    }

    public void exitExamPaper( FragmentActivity activity){
        // With no view strategy, no paper, or a paper in check mode, no confirmation is shown.
        // Instead the scene announces PAPER_EXITED with the paper, which may be null, and closes
        // the activity directly.
        if( mViewStrategy ==null || mCurrentPaper ==null || mCurrentPaper.getState().isPaperCheck()){
            Bundle bundle = new Bundle();
            bundle.putSerializable("BkeyPaper", mCurrentPaper);
            ExamManager.getInstance().notifyPaperState(NotifyStatus.PAPER_EXITED, bundle);
            activity.finish();
            return;
        }
        // The strategy returns true when it showed its own exit dialog; false falls back to the
        // default confirmation for this paper.
        if(! mViewStrategy.showExitConfirmDialog(activity,mCurrentPaper)){

            DefaultExamExitConfirmDialog.showForPaper(activity,mCurrentPaper);
        }
    }

    public void showSubmitDialog(FragmentActivity activity) {
        if(mViewStrategy == null){
            return;
        }
        if(! mViewStrategy.showCommitConfirmDialog(activity,mCurrentPaper)){

            DefaultSubmitConfirmDialog.showSubmitConfirm( activity, mCurrentPaper);

        }
    }

    public void showScoreDialog(FragmentActivity activity) {
        if(mViewStrategy == null){
            return;
        }
        // If the strategy does not show its own score dialog, ExamManager opens ScoreActivity,
        // which does nothing when the paper is null.
        if(! mViewStrategy.showScoreDialog(activity,mCurrentPaper)){
            ExamManager.getInstance().enterScoreActivity(activity, mCurrentPaper);
        }
    }

    public void showExamTimeupDialog(FragmentActivity activity) {
        if(mViewStrategy == null){
             return;
        }
        if(! mViewStrategy.showDefaultExamTimeupDialog(activity,mCurrentPaper)){

            DefaultExamTimeupTipsDialog.showForPaper(activity, mCurrentPaper);

        }
    }

    public void showSummaryDialog(FragmentActivity activity) {

        if(mViewStrategy == null){
            return;
        }
        if(! mViewStrategy.showDefaultSummaryDialog(activity, mCurrentPaper)){

            DefaultExamSummaryDialog.showForPaper(activity, mCurrentPaper);
        }
    }

    /**
     * The strategy's dialog is used when non-null; otherwise a default subject input dialog is
     * built with the same question, answer and listener.
     */
    public DialogFragment getSubjectInputDialog(Context context, Question question, UserAnswer userAnswer,
                                                DefaultSubjectInputDialog.SubjectInputListener submitListener){
       DialogFragment dialog = null;
        if (mViewStrategy != null) {
            dialog = mViewStrategy.getSubjectInputDialog(context, question, userAnswer, submitListener);
        }
        if(dialog == null){
            dialog = DefaultSubjectInputDialog.newInstance(context, question, userAnswer, submitListener);
        }
        return dialog;
    }

     /**
      * Same rule for the answer card: DefaultExerciseCardDialog is used when there is no strategy
      * or it returns null.
      */
     public DialogFragment getExerciseCardDialog(Context context, ExamPaper paper){
        DialogFragment dialog = null;
        if (mViewStrategy != null) {
           dialog =  mViewStrategy.getExerciseCardDialog(context, paper);
        }
        if(dialog == null){
            dialog = DefaultExerciseCardDialog.newInstance(context, paper);
        }
        return dialog;
    }
    /**
     * Same fallback rule: a null adapter from the strategy, or no strategy at all, yields a
     * QuestionAdapter for the given question and position.
     */
    public BaseAdapter getPaperListviewAdapter(final FragmentActivity activity, NotifyCallback mNotifyCallback, Question question, int position, int dataCount) {
        BaseAdapter adapter = null;
        if (mViewStrategy != null) {
            adapter = mViewStrategy.getPaperListviewAdapter(activity, mNotifyCallback, question, position, dataCount);
        }
        if (adapter == null) {
            adapter = new QuestionAdapter(activity, mNotifyCallback, question, position, dataCount);
        }
        return adapter;
    }

    /**
     * Forwards the 0 to 3 status code chosen by ExamManager; without a data strategy the status is
     * not recorded.
     */
    public void setPaperStatus(int status) {
        if(mDataStrategy != null){
            mDataStrategy.setPaperStatus(status);
        }
    }

    /**
     * Returns null when no view strategy exists, so callers must handle having no card footer. The
     * parameter shadows the field of the same name.
     */
    public View getCardFooterView(FragmentActivity activity, Paper mCurrentPaper) {
        if(mViewStrategy != null){
            return mViewStrategy.getCardFooterView(activity, mCurrentPaper);
        }
        return null;
    }

}
