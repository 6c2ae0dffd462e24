/*
 * Hosts the general exercise screen. The Bundle stored under "EXERCISE_ACTIVITY_INTENT" in the
 * launching intent becomes the arguments of an ExerciseFragment. The back key is not handled here
 * but broadcast on EventBus2. Configuration changes are forwarded to the video tracker while this
 * activity is playing.
 */
package com.up91.android.exercise.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.up91.android.exercise.R;
import com.up91.android.exercise.view.fragment.ExerciseFragment;

public class ExerciseActivity extends AssistActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle arguments = intent.getBundleExtra("EXERCISE_ACTIVITY_INTENT");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only to an empty container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, ExerciseFragment.newInstance(arguments));
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and posted as "KEYCODE_BACK", so the activity does not
        // finish from it directly. Repeated events from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            EventBus2.post("KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (VideoTrackerManager.isActivityPlaying(this)) {
            VideoTrackerManager.onConfigurationChanged(this, newConfig);
        }
    }
}
