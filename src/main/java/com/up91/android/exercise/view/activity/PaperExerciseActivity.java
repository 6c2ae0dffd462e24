/*
 * Builds a Race from the Paper in the intent's EXERCISE_ACTIVITY_INTENT bundle, puts it with the
 * exercise type and the paper back into that same bundle, and hands the bundle to a new
 * PaperExerciseFragment.
 */
package com.up91.android.exercise.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.fragment.PaperExerciseFragment;

public class PaperExerciseActivity extends ExerciseBaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("EXERCISE_ACTIVITY_INTENT");
        // The bundle and its PAPER entry are used without a null check, so both must be present.
        Paper paper = (Paper) args.getSerializable("PAPER");

        Race race = new Race();
        race.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
        // A course id of 0 on the paper falls back to the signed-in user's current course.
        if (paper.getCourseId() == 0L) {
            race.setCourseId(AssistModule.INSTANCE.getUserState().getCourseId());
        } else {
            race.setCourseId(paper.getCourseId());
        }
        race.setRaceId(paper.getPaperId());
        // s->ms
        race.setCompletionSeconds(paper.getCompletionSeconds() * 1000);
        race.setTitle(paper.getTitle());

        ExerciseType exerciseType = (ExerciseType) args.getSerializable("EXERCISE_TYPE");
        args.putSerializable("EXERCISE_TYPE", exerciseType);
        args.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(race, 0));
        args.putSerializable("PAPER", paper);
        addFragment(PaperExerciseFragment.newInstance(args));
    }
}
