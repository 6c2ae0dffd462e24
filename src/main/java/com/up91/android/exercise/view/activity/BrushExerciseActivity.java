/*
 * Opens the brush-question exercise screen. It reads an AnswerSpreadData object from the launching
 * intent's extras under "ANSWER_SPREAD_DATA" and hands it to a new BrushQuestionExerciseFragment.
 * If the extras or that object are missing, the activity finishes at once without adding a
 * fragment.
 */
package com.up91.android.exercise.view.activity;

import android.os.Bundle;

import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.view.fragment.BrushQuestionExerciseFragment;

/**
 * 现实所有刷题界面
 *
 */
public class BrushExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AnswerSpreadData answerSpreadData = (AnswerSpreadData) bundle.getSerializable("ANSWER_SPREAD_DATA");
            if (answerSpreadData != null) {
                addFragment(BrushQuestionExerciseFragment.newInstance(answerSpreadData));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
