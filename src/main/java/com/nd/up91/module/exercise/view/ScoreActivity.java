/*
 * Shows the result summary of a submitted paper. After binding itself to the scene, the activity
 * loads the paper from saved state or intent extras and finishes when there is none. Binding the
 * views wires all four buttons to onClick, hides the wrong-answer button when every question is
 * right, and fills the counts and the ring progress from the paper's UserAnswerResult. The buttons
 * report CHECK_WRONG_EXERCISE through ExerciseManager, open the full check, start a new exercise
 * and close, or simply close.
 */
package com.nd.up91.module.exercise.view;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.ExerciseScene;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.UserAnswerResult;
import com.nd.up91.module.exercise.view.base.ExerciseBaseActivity;
import com.nd.up91.module.exercise.view.widget.RingProgressBar;

/**
 * 得分详情页面
 */
public class ScoreActivity extends ExerciseBaseActivity implements View.OnClickListener {

    private ExerciseScene      exerciseScene;
    private Paper              paper;
    private RingProgressBar    progressBar;
    private TextView           backButton, rightCountView, errorCountView, undoCountView, totalCountView, checkWrongButton, checkAllButton, startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 初始化fragmentActivity
        exerciseScene = ExerciseManager.INSTANCE.getExerciseScene();
        if (exerciseScene != null) {
            exerciseScene.initFragmentActivity(this);
        }

        // Without a paper the activity is already finishing, so no views are bound.
        if (!loadPaper(savedInstanceState))
            return;
        bindViews();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_exercise_check_wrong) {// 查看错题详情
            Bundle b = new Bundle();
            b.putSerializable("BkeyPaper", paper);
            // The paper is passed under "BkeyPaper" so listeners can find its wrong answers.
            ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.CHECK_WRONG_EXERCISE, b);
        } else if (id == R.id.tv_exercise_check_all) {// 查看所有答案
            // Opening the full check leaves this screen open, unlike starting a new exercise
            // below.
            ExerciseManager.INSTANCE.checkExercise(this);
        } else if (id == R.id.tv_exercise_start) {// 再来一套
            // A new exercise is started first and then this summary closes.
            ExerciseManager.INSTANCE.startExercise(this);
            finish();
        } else if (id == R.id.btn_back) {// 返回按钮
            finish();
        }
    }

    private void bindViews() {
        // back button
        backButton = (TextView)findViewById(R.id.btn_back);

        // progress bar
        progressBar = (RingProgressBar)findViewById(R.id.rpb_statistics_result);

        // 统计
        rightCountView = (TextView)findViewById(R.id.tv_statistics_right);
        errorCountView = (TextView)findViewById(R.id.tv_statistics_error);
        undoCountView = (TextView)findViewById(R.id.tv_statistics_undo);
        totalCountView = (TextView)findViewById(R.id.tv_statistics_total);

        // 底部按钮
        checkWrongButton = (TextView)findViewById(R.id.tv_exercise_check_wrong);
        checkAllButton = (TextView)findViewById(R.id.tv_exercise_check_all);
        startButton = (TextView)findViewById(R.id.tv_exercise_start);

        backButton.setOnClickListener(this);
        checkWrongButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Must run after the buttons are found, because it changes checkWrongButton and
        // checkAllButton.
        hideCheckAllIfDone();
        showStatistics();

        // On a tablet the back control shows the close text; on a phone it shows a left-arrow
        // drawable instead.
        if (isTablet) {
            backButton.setText(R.string.score_close);
        } else {
            backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.header_left_selector, 0, 0, 0);
        }
    }

    /*
     * 展示统计数据
     */
    private void showStatistics() {
        if (paper == null) {
            return;
        }

        UserAnswerResult userAnswerResult = paper.getUserAnswerResult();
        // The total count is filled into the string resource's format argument.
        totalCountView.setText(getString(R.string.score_total_count, userAnswerResult.getTotalCnt()));

        String rightCntResult = getString(R.string.score_result_right_count) + userAnswerResult.getRightCnt();
        SpannableString rightSpannableString = new SpannableString(rightCntResult);
        // The size span covers the first three characters of the combined text, whatever label the
        // resource supplies.
        rightSpannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.score_count_size)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rightCountView.setText(rightSpannableString);

        // Wrong answers are counted as done minus right: 8 done with 6 right gives 2.
        String errorCntResult = getString(R.string.score_result_wrong_count) + String.valueOf(userAnswerResult.getDoneCnt() - userAnswerResult.getRightCnt());
        SpannableString errorSpannableString = new SpannableString(errorCntResult);
        errorSpannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.score_count_size)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorCountView.setText(errorSpannableString);

        // Unanswered questions are counted as total minus done: 10 total with 8 done gives 2.
        String noDoCntResult = getString(R.string.score_result_undo_count) + String.valueOf(userAnswerResult.getTotalCnt() - userAnswerResult.getDoneCnt());
        SpannableString noDoSpannableString = new SpannableString(noDoCntResult);
        noDoSpannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.score_count_size)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        undoCountView.setText(noDoSpannableString);

        // The ring shows the rate exactly as UserAnswerResult reports it.
        progressBar.setPerCent(userAnswerResult.getRate());
    }

    /*
     * 如果题全做对了，需要隐藏错题
     */
    private void hideCheckAllIfDone() {
        if (paper != null) {
            UserAnswerResult userAnswerResult = paper.getUserAnswerResult();
            // Only when every question is right, for example 10 right out of 10, is the
            // wrong-answer button hidden and the check-all button given its own background.
            if (userAnswerResult.getTotalCnt() == userAnswerResult.getRightCnt()) {// 全对
                checkWrongButton.setVisibility(View.GONE);
                checkAllButton.setBackgroundResource(R.drawable.bg_exercise_score_check_all_selector);
            }
        }
    }

    /*
     * 加载paper
     */
    private boolean loadPaper(Bundle savedInstanceState) {

        // When the saved state holds no paper, it comes from the intent extras under the same key.
        if (savedInstanceState == null || savedInstanceState.getSerializable("BkeyPaper") == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            // The paper is read from whichever bundle was chosen above; if neither holds it, it
            // stays null.
            paper = (Paper)savedInstanceState.getSerializable("BkeyPaper");
        }

        // Without a paper there is nothing to show, so the activity shows a toast, finishes and
        // reports false to stop initData.
        if (paper == null) {
            showToast(getString(R.string.exercise_init_invalid));
            finish();
            return false;
        }

        return true;
    }

}
