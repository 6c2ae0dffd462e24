/*
 * Opens the full evaluations list for a course and hosts one EvaluationsFragment in its container;
 * start puts the course id into the intent extras.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;

/**
 * ClassName: EvaluationsActivity
 * Description: 讲座评论列表页（查看全部评论）
 */
public class EvaluationsActivity extends AssistActivity {

    public static void start(Context context, long courseId) {
        Bundle bundle = new Bundle();
        bundle.putLong("COURSE_ID", courseId);

        Intent intent = new Intent(context, EvaluationsActivity.class);
        intent.putExtras(bundle);
        // No NEW_TASK flag is added, unlike the detail starters, so callers pass an Activity
        // context.
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluations;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        EvaluationsFragment evaluationsFragment = (EvaluationsFragment)
                getSupportFragmentManager().findFragmentById(R.id.fl_evaluations);

        // Adds the fragment only on first creation; after recreation the fragment manager has
        // already restored it into the container.
        if (evaluationsFragment == null){
            evaluationsFragment = EvaluationsFragment.newInstance();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_evaluations, evaluationsFragment);
            ft.commit();
        }

    }
}
