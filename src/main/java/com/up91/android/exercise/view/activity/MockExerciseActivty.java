/*
 * Hosts the mock exam exercise. The Bundle under "EXERCISE_ACTIVITY_INTENT" in the launching
 * intent becomes the arguments of a MockExerciseFragment, added only while the container is empty
 * so a restored fragment is not duplicated. A first back press is consumed and posted on EventBus2
 * as "KEYCODE_BACK" instead of closing the activity. Configuration changes reach the video tracker
 * while a video plays here.
 */
package com.up91.android.exercise.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.up91.android.exercise.R;
import com.up91.android.exercise.view.fragment.MockExerciseFragment;

public class MockExerciseActivty extends AssistActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Bundle arguments = getIntent().getBundleExtra("EXERCISE_ACTIVITY_INTENT");
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, MockExerciseFragment.newInstance(arguments));
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated events from a held back key go to the default handling.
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
