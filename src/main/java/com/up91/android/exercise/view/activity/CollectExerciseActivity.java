/*
 * Shows the collected-questions exercise by passing the launching intent's whole extras bundle,
 * which may be null, to a new CollectExerciseFragment.
 */
package com.up91.android.exercise.view.activity;

import android.os.Bundle;

import com.up91.android.exercise.view.fragment.CollectExerciseFragment;

/**
 *     收藏
 * 现实所有刷题界面
 */
public class CollectExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        addFragment(CollectExerciseFragment.newInstance(getIntent().getExtras()));
    }

}
