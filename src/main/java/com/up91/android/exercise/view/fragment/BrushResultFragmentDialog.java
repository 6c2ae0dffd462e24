/*
 * Shows the result dialog for a question-practice round, built from a serialized BrushQuestionData
 * passed in the fragment arguments. onBaseCreate loads that data, binds the views and fills them
 * through bindData, which sets the circles to the stored progress and schedules refreshRunnable
 * 600 ms later. refreshRunnable adds the pending increments into the same data object and animates
 * the counters to the new totals. While the dialog is visible the ElapsedTimer is stopped and
 * PAUSE_TIMER is posted; onDestroy restarts the timer, and onDismiss cancels the pending refresh
 * and posts UPDATE_HEADER_TIMER. Button clicks dismiss the dialog first, then post sticky events
 * or call the BrushResultListener.
 */
package com.up91.android.exercise.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.brush.BrushQuestionData;
import com.up91.android.exercise.util.ElapsedTimer;
import com.up91.android.exercise.util.StringUtils2;
import com.up91.android.exercise.util.TextSwitchAnimator;
import com.up91.android.exercise.view.widget.CircleProgressView;

import java.util.List;

public class BrushResultFragmentDialog extends AssistDialogFragment {

    private TextView tvCorrectCount;
    private TextView tvErrorCount;
    private TextView tvAnswerTime;
    private TextView tvCatalogTitle;
    private TextView tvTotalCount;
    private TextView tvContinueAnswer;
    private TextView tvEndAnswer;
    private TextView tvCleanErrorQuestion;
    private RelativeLayout rlErrorQuestion;
    private CircleProgressView cpvHasAnswer;
    private CircleProgressView cpvHasAnswerRight;
    private TextView tvHasAnswerCount;
    private TextView tvHasAnswerRightCount;
    private BrushQuestionData questionData;

    private BrushResultListener resultListener;
    /**
     * Stopped in onResume and started again in onDestroy, so it must be set before the dialog
     * resumes to be paused at all.
     */
    private ElapsedTimer stateListener;
    /**
     * Created with the fragment; onDismiss nulls it and bindData creates a new one if it is null.
     */
    private Handler handler = new Handler();

    public void setResultListener(BrushResultListener listener) {
        resultListener = listener;
    }

    public void setStateListener(ElapsedTimer listener) {
        stateListener = listener;
    }

    /**
     * The bundle key must match the one loadQuestionData reads, or the dialog dismisses itself on
     * creation.
     */
    public static BrushResultFragmentDialog newInstance(BrushQuestionData params) {
        BrushResultFragmentDialog instance = new BrushResultFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("brush_question_data", params);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.brush_question_dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Without arguments or data the dialog closes before any view is bound, so bindData never
        // dereferences a null questionData.
        if (!loadQuestionData()) {
            dismissAllowingStateLoss();
            return;
        }

        bindViews();
        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();
        int[] screen = DeviceScreenUtils.getScreenSize(getActivity());
        // Width is the screen width minus 32 dp, e.g. 1080 px at density 3 gives 1080 - 96 = 984
        // px; the height is kept as it is.
        getDialog().getWindow().setLayout(screen[0] - DensityUtil.dpToPx(getActivity(), 32.0F),
                getDialog().getWindow().getAttributes().height);
        // Runs on every resume, so the timer stays paused even after the dialog returns from the
        // background.
        if (stateListener != null) {
            stateListener.stop();
        }
        EventBus2.post("PAUSE_TIMER");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the callback stops refreshRunnable from touching views after the dialog is
        // gone.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }
        EventBus2.post("UPDATE_HEADER_TIMER");
    }

    private void bindData() {
        tvCorrectCount.setText("" + questionData.getCorrectSubjectCount());
        tvErrorCount.setText("" + questionData.getmErrorQuestionIds().size());
        // The continue button is shown only when the user has moved past the first question.
        if (questionData.getCurQuestionPosition() > 0) {
            tvContinueAnswer.setVisibility(View.VISIBLE);
        } else {
            tvContinueAnswer.setVisibility(View.GONE);
        }

        // With no wrong answers the clear label is hidden and the row is disabled, so its click
        // handler never fires.
        if (questionData.getmErrorQuestionIds().size() > 0) {
            tvCleanErrorQuestion.setVisibility(View.VISIBLE);
            rlErrorQuestion.setEnabled(true);
        } else {
            tvCleanErrorQuestion.setVisibility(View.GONE);
            tvErrorCount.setText(String.valueOf("0"));
            rlErrorQuestion.setEnabled(false);
        }

        // Cost time is in milliseconds; dividing by 1000 truncates to whole seconds, e.g. 125400
        // becomes 125.
        long costTimeSecond = (int)questionData.getCostTime() / 1000;
        tvAnswerTime.setText(CommonUtils.formatUseTime((int)costTimeSecond));

        tvCatalogTitle.setText(questionData.getCatalogTitle());
        tvTotalCount.setText(String.format(getResources().getString(R.string.total_exercise), questionData.getTotalCount()));

        tvHasAnswerCount.setText(questionData.getHasAnswerQuestionCount() + "");
        tvHasAnswerRightCount
                .setText(StringUtils2.formatPercent(questionData.getHasAnswerQuestionRightProgress()));

        // The circles start from the stored values; the increments are applied later by
        // refreshRunnable.
        cpvHasAnswer.animateToProgress(questionData.getHasAnswerQuestionProgress(), false);

        cpvHasAnswerRight
                .animateToProgress(questionData.getHasAnswerQuestionRightProgress(), false);

        if (handler == null) {
            handler = new Handler();
        }
        // The 600 ms delay shows the old values first, so the refresh appears as a visible change.
        handler.postDelayed(refreshRunnable, 600);
    }

    /**
     * 更新已答完题目
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            int progress;
            int rightProgress;
            int rightProgress2;
            // 刷新已答题数
            if (questionData.getAddHasAnswerQuestion() != 0) {
                // Adds the pending increment into the stored count; the increment is not cleared
                // here.
                questionData.setHasAnswerQuestionCount(questionData
                        .getAddHasAnswerQuestion() + questionData
                        .getHasAnswerQuestionCount());

                // Shows the formatted increment, then switches to the new total.
                TextSwitchAnimator.animateTextChange(tvHasAnswerCount,
                        StringUtils2.formatSign(questionData.getAddHasAnswerQuestion()),
                        questionData.getHasAnswerQuestionCount() + "");
            }

            // Runs even when no right answers were added, adding the increment as it stands,
            // possibly zero.
            questionData.setHasAnswerQuestionRightCount(
                    questionData.getAddHasAnswerQuestionRight()
                            + questionData.getHasAnswerQuestionRightCount());
            // Difference between the new correct rate and what the circle shows now, e.g. 65 - 60
            // gives 5.
            progress = questionData.getHasAnswerQuestionRightProgress()
                    - cpvHasAnswerRight.getProgress();
            rightProgress = questionData.getHasAnswerQuestionRightProgress();
            // 刷新正确率
            if (progress != 0) {
                // A nonzero difference is animated from the signed difference to the new rate;
                // otherwise the rate is set directly.
                TextSwitchAnimator.animateTextChange(tvHasAnswerRightCount,
                        StringUtils2.formatPercent((Object) StringUtils2.formatSign(progress)),
                        StringUtils2.formatPercent(rightProgress));
            } else {
                tvHasAnswerRightCount.setText(StringUtils2.formatPercent(rightProgress));
            }

            rightProgress2 = questionData.getHasAnswerQuestionRightProgress();

            // Both circles jump to the final values without animation.
            cpvHasAnswerRight.setProgress(rightProgress2);
            cpvHasAnswer.setProgress(questionData.getHasAnswerQuestionProgress());
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every click closes the dialog before its action runs, so listener calls happen after
            // dismissal.
            dismissAllowingStateLoss();

            int id = v.getId();
            if (id == R.id.tv_end_answer) {
                // Sticky posts reach subscribers that register after the post; the save event is
                // posted before the end event.
                EventBus2.postSticky("SAVE_BRUSH_QUESTION_ANSWER");
                EventBus2.postSticky("END_BRUSH_QUESTION");
            } else if (id == R.id.tv_answer_question) {
                if (resultListener != null) {
                    // Continue fires only when the button text equals the continue string
                    // resource; any other text only dismisses.
                    if (tvContinueAnswer.getText().toString().equals(getText(R.string.continue_brush_question))) {
                        resultListener.onContinueBrush();
                    }
                }
            } else if (id == R.id.rl_error_question) {
                // 友盟页面统计
                MobclickAgent.onEvent(getActivity(), "REFRESH_KILL_ERROR");
                List<Integer> errorQuestionIds = questionData.getmErrorQuestionIds();
                // The refresh callback receives the list only when it is non-empty.
                if (null != errorQuestionIds && errorQuestionIds.size() > 0) {
                    if (resultListener != null) {
                        resultListener.onErrorQuestionsRefresh(errorQuestionIds);
                    }
                }
            }
        }
    };

    private void bindViews() {
        tvCorrectCount = (TextView) getView().findViewById(R.id.tv_correct_answer);
        tvErrorCount = (TextView) getView().findViewById(R.id.tv_error_answer);
        tvAnswerTime = (TextView) getView().findViewById(R.id.tv_answer_time);
        tvCatalogTitle = (TextView) getView().findViewById(R.id.tv_brush_question_title);
        tvTotalCount = (TextView) getView().findViewById(R.id.tv_brush_question_count);
        tvContinueAnswer = (TextView) getView().findViewById(R.id.tv_answer_question);
        tvEndAnswer = (TextView) getView().findViewById(R.id.tv_end_answer);
        tvCleanErrorQuestion = (TextView) getView().findViewById(R.id.tv_clean_error_question);
        rlErrorQuestion = (RelativeLayout) getView().findViewById(R.id.rl_error_question);
        cpvHasAnswer = (CircleProgressView) getView().findViewById(R.id.cpv_has_answer);
        cpvHasAnswerRight = (CircleProgressView) getView().findViewById(R.id.cpv_has_answer_right);
        tvHasAnswerCount = (TextView) getView().findViewById(R.id.tv_has_answer_count);
        tvHasAnswerRightCount = (TextView) getView().findViewById(R.id.tv_has_answer_right_count);

        // Only these three views route clicks through clickListener.
        tvEndAnswer.setOnClickListener(clickListener);
        tvContinueAnswer.setOnClickListener(clickListener);
        rlErrorQuestion.setOnClickListener(clickListener);
    }

    private boolean loadQuestionData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        // A missing key yields null, which makes onBaseCreate dismiss the dialog.
        questionData = (BrushQuestionData) arguments.getSerializable("brush_question_data");
        return questionData != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GuideUserDlg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the stop in onResume so timing resumes once the dialog is destroyed.
        if (stateListener != null) {
            stateListener.start();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    /**
     * Implemented by the host to continue the round or retry the wrong questions chosen in the
     * dialog.
     */
    public interface BrushResultListener {

        void onContinueBrush();

        void onErrorQuestionsRefresh(List<Integer> questionIds);
    }

}
