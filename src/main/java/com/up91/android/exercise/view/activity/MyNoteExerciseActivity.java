package com.up91.android.exercise.view.activity;

import android.os.Bundle;

import com.up91.android.exercise.view.fragment.MyNoteExerciseFragment;

/**
 * 笔记/收藏
 * 现实所有刷题界面
 */
public class MyNoteExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The intent extras are passed straight through to the fragment.
        addFragment(MyNoteExerciseFragment.newInstance(getIntent().getExtras()));
    }

}
