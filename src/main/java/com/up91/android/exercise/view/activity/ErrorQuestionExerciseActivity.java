/*
 * Shows the wrong-question exercise. The launching intent's extras go unchanged to a new
 * ErrorQuestionExerciseFragment, inside the same activity_exercise layout that the base class
 * already returns.
 */
package com.up91.android.exercise.view.activity;

import android.os.Bundle;

import com.up91.android.exercise.R;
import com.up91.android.exercise.view.fragment.ErrorQuestionExerciseFragment;

/**
 * 错题选项
 * 现实所有刷题界面
 */
public class ErrorQuestionExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        addFragment(ErrorQuestionExerciseFragment.newInstance(getIntent().getExtras()));
    }

}
