/*
 * Opens the smart-exercise screen by passing the intent's EXERCISE_ACTIVITY_INTENT bundle
 * unchanged to a new SmartExerciseFragment.
 */
package com.up91.android.exercise.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.up91.android.exercise.view.fragment.SmartExerciseFragment;

/**
 * 智能练习
 */
public class SmartExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle arguments = intent.getBundleExtra("EXERCISE_ACTIVITY_INTENT");
        addFragment(SmartExerciseFragment.newInstance(arguments));
    }
}
