/*
 * Hosts the question list screen by adding one list fragment to a container and passing it this
 * activity's intent extras as arguments. The two static launchers write those extras. The field
 * isMyQuesiton is marked @Restore under the same "IS_MY_QUESTION" key that launchMyQuestions
 * writes, and it decides the header title. On creation the header is bound first and the fragment
 * is added second.
 */
package com.nd.android.bk.qa.view.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.bk.qa.R;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class QuestionListActivity extends AssistActivity{

    private ImageView backButton;
    private TextView  titleView;
    @Restore("IS_MY_QUESTION")
    private boolean isMyQuesiton;

    /**
     * Opens the list for one course with statistics requested. IS_MY_QUESTION is not put, so the
     * fragment shows the course header rather than the my-count text.
     */
    public static void launchForCourse(Context context, int courseID) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("COURSE_ID", courseID);
        intent.putExtra("NEED_SHOW_STATISTICS", true);
        context.startActivity(intent);
    }

    /**
     * Opens the user's own questions with statistics requested. No COURSE_ID is put here.
     */
    public static void launchMyQuestions(Context context) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("IS_MY_QUESTION", true);
        intent.putExtra("NEED_SHOW_STATISTICS", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_list;
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        isAppInForeground();
        initFragment();
    }

    /**
     * Binds the header views. The title is replaced only in my-question mode; otherwise the
     * layout's own text stays. Back simply finishes the activity.
     */
    private void isAppInForeground() {
        backButton = (ImageView) findView(R.id.btn_back);
        titleView = (TextView) findView(R.id.tv_header_title);
        if(isMyQuesiton) {
            titleView.setText(AppContextHolder.getString(R.string.bk_my_question));
        }
        backButton.setOnClickListener(v -> finish());
    }

    private void initFragment() {
        // If a fragment already sits in the container, for example one restored after recreation,
        // adding another would stack a second list over it, so the method returns early.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // newInstanceForAll puts COURSE_ID and CATALOG_ID as 0, but setArguments below replaces
        // that bundle with the intent extras. The launcher's course id and flags are what reach
        // the fragment.
        QuestionListFragment fragment = QuestionListFragment.newInstanceForAll();
        fragment.setArguments(getIntent().getExtras());
        transaction.add(R.id.fl_fragment_container, fragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // though the add is then not recorded in that saved state.
        transaction.commitAllowingStateLoss();
    }
}
