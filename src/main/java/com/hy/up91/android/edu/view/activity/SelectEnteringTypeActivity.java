/*
 * Lets the user pick how answers for a scanned paper are entered: by photograph, manually, or by
 * viewing the previous result. launch passes the Paper and the course id as extras under
 * "SCAN_PAPER" and "COURSE_ID", the same keys the @Restore fields carry. onCreateContent finds the
 * three views and routes all their clicks to onClick, which dispatches on the view id. Each choice
 * forwards mPaper and, for the two entry paths, the course id to the next screen.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.photograph.PhotographDiscernActivity;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.view.activity.PaperOnLineAnswerCartActivity;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

public class SelectEnteringTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Can be null. initViews checks for that, but onClick forwards it to every target without a
     * check.
     */
    @Restore("SCAN_PAPER")
    private Paper mPaper;
    @Restore("COURSE_ID")
    private String mCourseId;

    private LinearLayout photographEnterLayout, manualEnterLayout;
    private TextView lastResultView;

    public static void launch(Context context, Paper paper, String courseId) {
        Intent intent = new Intent(context, SelectEnteringTypeActivity.class);
        intent.putExtra("SCAN_PAPER", paper);
        intent.putExtra("COURSE_ID", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_entering_type;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        setHeaderTitle("选择录入方式");
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        manualEnterLayout = findView(R.id.ll_manual_enter);
        photographEnterLayout = findView(R.id.ll_photograph_enter);
        lastResultView = findView(R.id.tv_see_last_result);
        // The last-result link is shown only when a paper is present and its user status is 2.
        // Otherwise it keeps the visibility set in the layout.
        if (mPaper != null)
            if (mPaper.getUserStatus() == 2)
                lastResultView.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        photographEnterLayout.setOnClickListener(this);
        manualEnterLayout.setOnClickListener(this);
        lastResultView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_see_last_result:
                ExerciseNavigator.startFinishedPaperResult(this, mPaper);
                break;
            case R.id.ll_photograph_enter:
                // Photograph entry is blocked only when the online parameter "photograph_able"
                // equals "false", ignoring case. A null or any other value opens
                // PhotographDiscernActivity.
                if ("false".equalsIgnoreCase(OnlineParamUtils.getParamValueWithParamName("photograph_able")))
                    showToast("抱歉，该功能服务维护升级中...");
                else
                    PhotographDiscernActivity.launch(this, mPaper, mCourseId);
                break;
            case R.id.ll_manual_enter:
                // mCourseId must hold a decimal integer such as "12". A null or non-numeric value
                // makes Integer.parseInt throw.
                PaperOnLineAnswerCartActivity.start(this, mPaper, Integer.parseInt(mCourseId));
                // Only the manual path closes this screen. The photograph and last-result paths
                // leave it on the back stack.
                finish();
                break;
            default:
                break;
        }
    }
}
