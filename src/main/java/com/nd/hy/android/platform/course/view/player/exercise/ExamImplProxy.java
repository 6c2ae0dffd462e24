/*
 * Acts as a singleton bridge for the exam module, implementing both the exam policy API and the
 * exam control API. Policy calls such as loading papers, questions and answers, submitting results
 * and building header, footer and dialog views are forwarded to the ExamAbstractImpl given to init
 * or setExamPolicy. Control calls such as starting, continuing, committing or exiting an exam go
 * straight to the ExamManager singleton. init must run first: it stores the policy and registers
 * this proxy with ExamManager as both scene and state-notify listener, so ExamManager calls back
 * into the proxy, which passes the calls on to the policy.
 */
package com.nd.hy.android.platform.course.view.player.exercise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;

import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.data.OnlineExamInfo;
import com.nd.hy.android.exercise.exam.strategy.IExamControlInvoker;
import com.nd.hy.android.exercise.exam.view.AnswerCardPopup;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p> 考试组件代理类</p>
 */
public class ExamImplProxy extends ExamAbstractImpl implements IExamControlInvoker {
    /**
     * Holds the context from init weakly, so the static singleton does not keep that Context
     * alive.
     */
    private WeakReference<Context> mContextWeakRef;
    /**
     * Target of every policy delegation; it is null until init or setExamPolicy runs, and
     * unguarded delegations then throw NullPointerException.
     */
    private ExamAbstractImpl iExamPolicy;

    @Override
    public Class<? extends Fragment> getOnlineExamFgClazz() {
        // Comes from ExamManager, not from the policy.
        return ExamManager.getInstance().getOnlineExamFgClazz();
    }

    public static ExamImplProxy getInstance() {
        // The holder class loads on the first call, giving one lazily created instance with JVM
        // class-initialization thread safety.
        return SingletonHolder.INSTANCE;
    }

    private ExamImplProxy() {
    }

    public void init(Context mContext, ExamAbstractImpl iExamPolicy) {
        this.mContextWeakRef = new WeakReference<>(mContext);
        // A later call replaces both the context and the policy and registers again.
        this.iExamPolicy = iExamPolicy;

        //添加监听者
        ExamManager.getInstance().setExamScene(this, this);
        // Registers this proxy to receive onNotify, which it passes to the policy.
        ExamManager.getInstance().regiestStateNotify(this);

    }

    @Override
    public void getExaminfo(Bundle bundle, ExerciseCallback<OnlineExamInfo> callback) {
        // No null check here; calling this before init fails with NullPointerException.
        this.iExamPolicy.getExaminfo(bundle, callback);
    }


    @Override
    public void getPaper(ExerciseCallback<ExamPaper> callback) {
        this.iExamPolicy.getPaper(callback);
    }


    @Override
    public void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback) {
        this.iExamPolicy.getQuestionByQids(qids, callback);
    }


    @Override
    public void getQuestionByQid(int qid, ExerciseCallback<Question> callback) {
        iExamPolicy.getQuestionByQid(qid, callback);
    }


    @Override
    public void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback) {
        iExamPolicy.submitPaperResult(paper, callback);
    }


    @Override
    public void setPaperStatus(int status) {
        iExamPolicy.setPaperStatus(status);
    }


    @Override
    public <T> void finishExam(ExerciseCallback<T> callback) {
        // Without a policy the call is dropped, and the callback is never invoked.
        if (this.iExamPolicy != null) {
            iExamPolicy.finishExam(callback);
        }
    }


    @Override
    public List<UserAnswer> getExamAnswerFromDb(String examId) {
        if (this.iExamPolicy != null) {
            return this.iExamPolicy.getExamAnswerFromDb(examId);
        }
        // Returns null, not an empty list, when no policy is set.
        return null;
    }

    @Override
    public void initFragmentActivity(FragmentActivity activity) {
        iExamPolicy.initFragmentActivity(activity);
    }

    @Override
    public int getPaperBackground() {
        return iExamPolicy.getPaperBackground();
    }

    @Override
    public int getHeaderBackground() {
        return iExamPolicy.getPaperBackground();
    }

    @Override
    public List<ElasticView> getHeaderElasticViews(Context activity, Paper paper) {
        return iExamPolicy.getHeaderElasticViews(activity, paper);
    }

    @Override
    public Boolean getHeaderElasticViewAutoOrder() {
        if (this.iExamPolicy != null) {
            return iExamPolicy.getHeaderElasticViewAutoOrder();
        }
        // Falls back to false when no policy is set.
        return false;
    }

    @Override
    public View getHeaderTitleView(Context activity, Paper paper) {
        return iExamPolicy.getHeaderTitleView(activity, paper);
    }

    @Override
    public List<ElasticView> getFooterFrontElasticViews(Paper paper) {
        return iExamPolicy.getFooterFrontElasticViews(paper);
    }

    @Override
    public List<ElasticView> getFooterBackElasticViews(Paper paper) {
        return iExamPolicy.getFooterBackElasticViews(paper);
    }

    @Override
    public DialogFragment getSubjectInputDialog(Context activity, Question question, UserAnswer userAnswer, DefaultSubjectInputDialog.SubjectInputListener mSubjectInputListener) {
        return iExamPolicy.getSubjectInputDialog(activity, question, userAnswer, mSubjectInputListener);
    }

    @Override
    public DialogFragment getExerciseCardDialog(Context activity, Paper paper) {
        return iExamPolicy.getExerciseCardDialog(activity, paper);
    }

    @Override
    public boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper) {
        return iExamPolicy.showDefaultSummaryDialog(activity, paper);
    }

    @Override
    public boolean showDefaultExamTimeupDialog(FragmentActivity activity, Paper paper) {
        return iExamPolicy.showDefaultExamTimeupDialog(activity, paper);
    }

    @Override
    public boolean showExitConfirmDialog(FragmentActivity activity, Paper paper) {
        return iExamPolicy.showExitConfirmDialog(activity, paper);
    }

    @Override
    public boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper) {
        return iExamPolicy.showCommitConfirmDialog(activity, paper);
    }

    @Override
    public boolean showScoreDialog(FragmentActivity activity, Paper paper) {
        return iExamPolicy.showScoreDialog(activity, paper);
    }

    @Override
    public BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback notifycallback, Question question, int position, int count) {
        if (this.iExamPolicy != null) {
            return this.iExamPolicy.getPaperListviewAdapter(activity, notifycallback, question, position, count);
        }
        // Returns null when no policy is set, so callers must handle a missing adapter.
        return null;
    }

    @Override
    public View getCardFooterView(FragmentActivity activity, Paper paper) {
        if (this.iExamPolicy != null) {
            return this.iExamPolicy.getCardFooterView(activity, paper);
        }
        // Returns null when no policy is set.
        return null;
    }

    @Override
    public void afterPagerDataLoaded(FragmentActivity activity, Paper paper) {
        if (this.iExamPolicy != null) {
            iExamPolicy.afterPagerDataLoaded(activity, paper);
        }
    }


    public ExamAbstractImpl getExamPolicy() {
        return iExamPolicy;
    }

    public void setExamPolicy(ExamAbstractImpl iExamPolicy) {
        // Swaps the delegation target only; the ExamManager registrations made in init stay in
        // place.
        this.iExamPolicy = iExamPolicy;
    }

    public AnswerCardPopup getExamCardPopupWindow(FragmentActivity activity, View popRelativeAnthor) {
        // Served by ExamManager, independent of the policy.
        return ExamManager.getInstance().getExamCardPopupWindow(activity, popRelativeAnthor);
    }

    @Override
    public void onNotify(NotifyStatus status, Bundle bundle) {
        // Notifications that arrive before a policy is set are discarded.
        if (this.iExamPolicy != null) {
            iExamPolicy.onNotify(status, bundle);
        }

    }

    @Override
    public boolean startExam(Context mContext, ExamPaper mOnlineExamInfo) {
        // This and the control methods below go only to ExamManager and never reach iExamPolicy.
        return ExamManager.getInstance().startExam(mContext, mOnlineExamInfo);
    }

    @Override
    public boolean continueExam(Context mContext) {
        return ExamManager.getInstance().continueExam(mContext);
    }

    @Override
    public boolean checkExam(Context mContext) {
        return ExamManager.getInstance().checkExam(mContext);
    }

    @Override
    public void setPaperPosition(Context mContext, int id) {
        ExamManager.getInstance().setPaperPosition(mContext, id);
    }

    @Override
    public void showExamCard(Context mContext) {
        ExamManager.getInstance().showExamCard(mContext);
    }

    @Override
    public void closeExamCard(Context activity) {
        ExamManager.getInstance().closeExamCard(activity);
    }

    @Override
    public void showCommitExamDialog(Context activity) {
        ExamManager.getInstance().showCommitExamDialog(activity);
    }


    @Override
    public void commitExamResult(Context activity) {
        ExamManager.getInstance().commitExamResult(activity);
    }

    @Override
    public void showExamTimeupDialog(Context activity) {
        ExamManager.getInstance().showExamTimeupDialog(activity);
    }

    @Override
    public void exitExamPaper(Context activity) {
        ExamManager.getInstance().exitExamPaper(activity);
    }

    @Override
    public void showPaperSummary(Context activity) {
        ExamManager.getInstance().showPaperSummary(activity);
    }

    @Override
    public void enterExamInfoActivity(FragmentActivity activity, Bundle bundle, Class<? extends Activity> activityClazz) {
        ExamManager.getInstance().enterExamInfoActivity(activity, bundle, activityClazz);
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded; the private constructor leaves this as the
         * only instance.
         */
        private final static ExamImplProxy INSTANCE = new ExamImplProxy();
    }


}
