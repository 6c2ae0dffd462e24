/*
 * Hosts a single fragment, created from the class ExamManager reports and given this activity's
 * intent extras as its arguments.
 */
package com.nd.hy.android.exercise.exam.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.exercise.exam.ExamManager;

/**
 * Default exam info screen: hosts the exam info fragment (ExamManager.getOnlineExamFgClazz) with
 * the start arguments.
 */
public class ExamInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this,
                    ExamManager.getInstance().getOnlineExamFgClazz().getName(), getIntent().getExtras());
            // android.R.id.content is the activity's root content view, so no layout file is
            // needed.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
