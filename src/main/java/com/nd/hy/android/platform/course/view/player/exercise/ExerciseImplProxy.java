/*
 * Acts as the single exercise scene that ExerciseManager talks to, and splits its work two ways.
 * Data and UI hooks (paper loading, header and footer views, dialogs, adapters, notifications) go
 * to the policy given to init. Navigation and flow commands go straight to
 * ExerciseManager.INSTANCE. Until init runs, every policy hook is a no-op or returns a neutral
 * default. The one instance is shared process-wide, so a later init replaces the policy for every
 * caller.
 */
package com.nd.hy.android.platform.course.view.player.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.BaseAdapter;

import com.nd.hy.android.exercise.exercise.stratrgy.IExerciseControlInvoker;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.ProjectType;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.ExerciseCardPopupWindow;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExerciseImplProxy extends ExerciseAbstractImpl implements IExerciseControlInvoker {

    /**
     * Held weakly because the proxy is a process-wide singleton; a strong reference would keep the
     * Context passed to init, such as an Activity, alive after it is destroyed.
     */
    private WeakReference<Context> mContextWeakRef;
    /**
     * Supplies the scene-specific behaviour. It is null until init, so each hook below checks it
     * before delegating.
     */
    private ExerciseAbstractImpl iPolicy;

    /**
     * Holder idiom: the JVM creates the instance lazily on the first getInstance call, and class
     * initialisation makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final ExerciseImplProxy instance = new ExerciseImplProxy();
    }

    public static ExerciseImplProxy getInstance() {
        return InstanceHolder.instance;
    }

    private ExerciseImplProxy() {
    }

    /**
     * Call this before the exercise module uses the scene. Calling it again swaps the policy and
     * registers this proxy with the manager again. The proxy fills both arguments of
     * setExerciseScene, being both an ExerciseAbstractImpl and an IExerciseControlInvoker.
     */
    public void init(Context context, ExerciseAbstractImpl iPolicy) {
        mContextWeakRef = new WeakReference<Context>(context);
        this.iPolicy = iPolicy;
        ExerciseManager.INSTANCE.setExerciseScene(this, this);
        // Adds this proxy to the manager's state-notify registration; onNotify below passes
        // whatever arrives on to the policy.
        ExerciseManager.INSTANCE.regiestStateNotify(this);
    }

    /**
     * Before init iPolicy is null and the callback is never invoked, so a caller waiting on it
     * gets no answer; the same holds for the other callback hooks.
     */
    @Override
    public void getPaper(ExerciseCallback<Paper> callback) {
        if (iPolicy != null)
            iPolicy.getPaper(callback);
    }

    @Override
    public void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback) {
        if (iPolicy != null)
            iPolicy.getQuestionByQids(qids, callback);
    }

    @Override
    public void getQuestionByQid(int qid, ExerciseCallback<Question> callback) {
        if (iPolicy != null)
            iPolicy.getQuestionByQid(qid, callback);
    }

    @Override
    public void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback) {
        if (iPolicy != null)
            iPolicy.submitPaperResult(paper, callback);
    }

    @Override
    public void setPaperStatus(int status) {
        if (iPolicy != null)
            iPolicy.setPaperStatus(status);
    }

    /**
     * 描述：跳转到指定位置
     *
     * @param context           Context
     * @param targetPagerNumber 要跳转位置
     */
    @Override
    public void setPaperPosition(Context context, int targetPagerNumber) {
        // From here the navigation and flow methods go to ExerciseManager without looking at
        // iPolicy, so on the proxy side they do not depend on init having run.
        ExerciseManager.INSTANCE.setPaperPosition(context, targetPagerNumber);
    }

    /**
     * <pre>
     * 描述：指定项目类型
     * </pre>
     *
     * @param pProjectType 项目类型
     */
    @Override
    public void setProjectType(ProjectType pProjectType) {
        ExerciseManager.INSTANCE.setProjectType(pProjectType);
    }

    /**
     * 描述：显示做题卡
     *
     * @param context Context
     */
    @Override
    public void showExerciseCard(Context context) {
        ExerciseManager.INSTANCE.showExerciseCard(context);
    }

    /**
     * 描述：关闭做题卡
     *
     * @param context Context
     */
    @Override
    public void closeExerciseCard(Context context) {
        ExerciseManager.INSTANCE.closeExerciseCard(context);
    }

    /**
     * 描述：交卷弹出框
     *
     * @param context Context
     */
    @Override
    public void showCommitExerciseDialog(Context context) {
        ExerciseManager.INSTANCE.showCommitExerciseDialog(context);
    }

    /**
     * 描述：交卷操作
     *
     * @param context Context
     */
    @Override
    public void commitExerciseResult(Context context) {
        ExerciseManager.INSTANCE.commitExerciseResult(context);
    }

    /**
     * 描述：退出做卷
     *
     * @param context Context
     */
    @Override
    public void exitExercisePaper(Context context) {
        ExerciseManager.INSTANCE.exitExercisePaper(context);
    }

    /**
     * 描述：显示试卷信息
     *
     * @param context Context
     */
    @Override
    public void showPaperSummary(Context context) {
        ExerciseManager.INSTANCE.showPaperSummary(context);
    }

    @Override
    public boolean startExercise(Context context) {
        return ExerciseManager.INSTANCE.startExercise(context);
    }

    @Override
    public boolean continueExercise(Context context) {
        return ExerciseManager.INSTANCE.continueExercise(context);
    }

    @Override
    public boolean checkExercise(Context context) {
        return ExerciseManager.INSTANCE.checkExercise(context);
    }

    @Override
    public boolean enterPaperActivity(Context context, PaperStatus pPaperStatus) {
        return ExerciseManager.INSTANCE.enterPaperActivity(context, pPaperStatus);
    }

    @Override
    public boolean enterPaperActivity(Context context, PaperStatus pPaperStatus, Paper pPaper) {
        return ExerciseManager.INSTANCE.enterPaperActivity(context, pPaperStatus, pPaper);
    }

    @Override
    public void enterScoreActivity(FragmentActivity activity, Paper paper) {
        ExerciseManager.INSTANCE.enterScoreActivity(activity, paper);
    }

    /**
     * 描述：跳转到下一页
     *
     * @param context Context
     */
    @Override
    public void setPaperNextPosition(Context context) {
        ExerciseManager.INSTANCE.setPaperNextPosition(context);
    }

    @Override
    public void initFragmentActivity(FragmentActivity activity) {
        if (iPolicy != null)
            iPolicy.initFragmentActivity(activity);
    }

    @Override
    public int getPaperBackground() {
        // 0 is returned when no policy is set, here and in getHeaderBackground.
        return iPolicy != null ? iPolicy.getPaperBackground() : 0;
    }

    @Override
    public int getHeaderBackground() {
        return iPolicy != null ? iPolicy.getHeaderBackground() : 0;
    }

    @Override
    public List<ElasticView> getHeaderElasticViews(FragmentManager supportFragmentManager, Paper paper) {
        // With no policy, the list, title, dialog and adapter hooks all give null, so callers must
        // handle null as well as an empty list.
        return iPolicy != null ? iPolicy.getHeaderElasticViews(supportFragmentManager, paper) : null;
    }

    @Override
    public Boolean getHeaderElasticViewAutoOrder() {
        // The return type is a boxed Boolean, but the fallback is Boolean.FALSE rather than null,
        // unlike the object-returning hooks around it.
        return iPolicy != null ? iPolicy.getHeaderElasticViewAutoOrder() : Boolean.FALSE;
    }

    @Override
    public String getHeaderTitle(Paper paper) {
        return iPolicy != null ? iPolicy.getHeaderTitle(paper) : null;
    }

    @Override
    public List<ElasticView> getFooterFrontElasticViews(FragmentActivity activity, Paper paper) {
        return iPolicy != null ? iPolicy.getFooterFrontElasticViews(activity, paper) : null;
    }

    @Override
    public List<ElasticView> getFooterBackElasticViews(FragmentActivity activity, Paper paper) {
        return iPolicy != null ? iPolicy.getFooterBackElasticViews(activity, paper) : null;
    }

    @Override
    public DialogFragment getSubjectInputDialog(Context context, Question question, UserAnswer userAnswer, DefaultSubjectInputDialog.SubjectInputListener subjectInputListener) {
        return iPolicy != null ? iPolicy.getSubjectInputDialog(context, question, userAnswer, subjectInputListener) : null;
    }

    @Override
    public DialogFragment getExerciseCardDialog(Context context, Paper paper) {
        return iPolicy != null ? iPolicy.getExerciseCardDialog(context, paper) : null;
    }

    @Override
    public boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper) {
        // The boolean dialog hooks fall back to false when no policy is set.
        return iPolicy != null ? iPolicy.showDefaultSummaryDialog(activity, paper) : false;
    }

    @Override
    public boolean showExitConfirmDialog(FragmentActivity activity, Paper paper) {
        return iPolicy != null ? iPolicy.showExitConfirmDialog(activity, paper) : false;
    }

    @Override
    public boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper) {
        return iPolicy != null ? iPolicy.showCommitConfirmDialog(activity, paper) : false;
    }

    @Override
    public boolean showScoreDialog(FragmentActivity activity, Paper paper) {
        return iPolicy != null ? iPolicy.showScoreDialog(activity, paper) : false;
    }

    @Override
    public BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback notifyCallback, Question question, int pos, int currentPagerSize) {
        return iPolicy != null ? iPolicy.getPaperListviewAdapter(activity, notifyCallback, question, pos, currentPagerSize) : null;
    }

    @Override
    public boolean afterBuildPaper(FragmentActivity activity, Paper paper) {
        // Also false without a policy, like the dialog hooks.
        return iPolicy != null ? iPolicy.afterBuildPaper(activity, paper) : false;
    }

    @Override
    public void onNotify(NotifyStatus status, Bundle data) {
        // Notifications that arrive before init, or after init was given a null policy, are
        // dropped.
        if (iPolicy != null)
            iPolicy.onNotify(status, data);
    }

    /**
     * Not an override: an extra entry point that goes straight to the manager with no policy
     * involved.
     */
    public ExerciseCardPopupWindow getExerciseCardPopupWindow(FragmentActivity activity, View customView) {
        return ExerciseManager.INSTANCE.getExerciseCardPopupWindow(activity, customView);
    }
}
