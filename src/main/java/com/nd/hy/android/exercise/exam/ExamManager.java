/*
 * Acts as the entry point of the exam module: a singleton that holds the current ExamScene and
 * forwards exam control calls to an ExamControlInvoker. setExamScene must be called first, because
 * startExam, continueExam, checkExam, checkWrongExam and enterPaperActivity all return false
 * without a scene. The mode methods record a numeric paper status through the scene's data
 * strategy. Except startExam, which hands off to the invoker, they then open PaperActivity with
 * the matching PaperStatus. notifyPaperState relays paper state changes to the single callback
 * registered with regiestStateNotify.
 */
package com.nd.hy.android.exercise.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.strategy.ExamControlInvoker;
import com.nd.hy.android.exercise.exam.strategy.IExamControlInvoker;
import com.nd.hy.android.exercise.exam.strategy.IExamDataStrategy;
import com.nd.hy.android.exercise.exam.strategy.IExamViewStrategy;
import com.nd.hy.android.exercise.exam.view.AnswerCardPopup;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.view.PaperActivity;
import com.nd.up91.module.exercise.view.ScoreActivity;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;

/**
 * 考试模块管理者
 */
public class ExamManager implements IExamControlInvoker{
    /**
     * Created with the manager; enterExamInfoActivity recreates it if null, and the other guarded
     * forwarding methods skip their call when it is null.
     */
    private IExamControlInvoker mInvoker = new ExamControlInvoker();
    private ExamScene mExamScene;
    private NotifyCallback mNotifyCallback;

    public ExamScene getExamScene() {
        return mExamScene;
    }

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization guarantees it is built only once.
     */
    private static class SingletonHolder {
        private static final ExamManager instance = new ExamManager();
    }
    private ExamManager(){
    }
    public static ExamManager getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Replaces any previous scene, so the paper, header and footer held by the old scene are no
     * longer reachable from the manager.
     */
    public void setExamScene(IExamDataStrategy iExamDataStrategy, IExamViewStrategy iExamViewStrategy){
        mExamScene = new ExamScene(iExamDataStrategy, iExamViewStrategy);
    }
    @Override
    public void setPaperPosition(Context context, int toIndex) {
        if(mInvoker != null){
            mInvoker.setPaperPosition(context, toIndex);
        }
    }

    @Override
    public void showExamCard(Context context) {
        if(mInvoker != null){
            mInvoker.showExamCard(context);
        }
    }

    @Override
    public void closeExamCard(Context context) {
        if(mInvoker != null){
            mInvoker.closeExamCard(context);
        }
    }

    @Override
    public void showCommitExamDialog(Context context) {
        if(mInvoker != null){
            mInvoker.showCommitExamDialog(context);
        }
    }

    @Override
    public void commitExamResult(Context context) {
        if(mInvoker != null){
            mInvoker.commitExamResult(context);
        }
    }

    @Override
    public void showExamTimeupDialog(Context context) {
        if(mInvoker != null){
            mInvoker.showExamTimeupDialog(context);
        }
    }

    public AnswerCardPopup getExamCardPopupWindow(FragmentActivity activity, View anchorView) {
        // Requires setExamScene to have been called first; the popup is built over the scene's
        // current paper.
        return new AnswerCardPopup(activity, mExamScene.getCurrentPaper(), anchorView);
    }

    @Override
    public void exitExamPaper(Context context) {
        if(mInvoker != null){
            mInvoker.exitExamPaper(context);
        }
    }

    @Override
    public void showPaperSummary(Context context) {
        if(mInvoker != null){
            mInvoker.showPaperSummary(context);
        }
    }

    /**
     * Only one callback is kept; a later registration replaces the earlier one.
     */
    public void regiestStateNotify(NotifyCallback callback){
        mNotifyCallback = callback;
    }
    public void notifyPaperState(NotifyStatus status,Bundle bundle){
        if(mNotifyCallback != null){
            mNotifyCallback.onNotify(status, bundle);
        }
    }

    @Override
    public boolean startExam(Context context, ExamPaper item) {
        if(mExamScene != null ){
            // Status codes passed to the data strategy: 0 start, 1 continue, 2 check, 3 check
            // wrong answers, each set by the method of that name.
            mExamScene.setPaperStatus(0);
            return mInvoker.startExam(context, item);
        }
        return  false;
    }

    @Override
    public boolean continueExam(Context context) {
        if(mExamScene != null ){
            mExamScene.setPaperStatus(1);
        }
        return enterPaperActivity(context, PaperStatus.CONTINUE_PAPER);
    }

    @Override
    public boolean checkExam(Context context) {
        if(mExamScene != null ){
            mExamScene.setPaperStatus(2);
        }
        return enterPaperActivity(context, PaperStatus.CHECK_PAPER);
    }
    public boolean checkWrongExam(Context context) {
        if(mExamScene != null ){
            mExamScene.setPaperStatus(3);
        }
        return enterPaperActivity(context, PaperStatus.CHECK_WRONG_PAPER);
    }
    public boolean enterPaperActivity(Context context, PaperStatus status) {
        return enterPaperActivity(context, status, null);
    }

    /**
     * Passes the mode and optional paper to PaperActivity under BkeyExerciseStatus and BkeyPaper;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application start it.
     */
    public boolean enterPaperActivity(Context context, PaperStatus status, Paper paper) {

        if(mExamScene == null){
           return false;
        }
        Intent intent = new Intent(context, PaperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyExerciseStatus", status);
        if(paper != null ){
            bundle.putSerializable("BkeyPaper", paper);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;

    }
    public void enterScoreActivity(FragmentActivity activity, Paper paper) {
        if(paper == null){
            return;
        }
        Intent intent = new Intent(activity, ScoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaper", paper);
        intent.putExtras(bundle);
        // Request code 1 identifies the score screen's result in the calling activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void enterExamInfoActivity(FragmentActivity activity, Bundle bundle,Class<? extends Activity> activityClazz){
        // Recreates the invoker if it was cleared, so opening the exam info screen always has an
        // invoker to call.
        if(mInvoker == null){
            mInvoker = new ExamControlInvoker();
        }
        mInvoker.enterExamInfoActivity(activity,bundle,activityClazz);
    }

    @Override
    public Class<? extends Fragment> getOnlineExamFgClazz() {
        return mInvoker.getOnlineExamFgClazz();
    }
}
