/*
 * Runs the daily race screen under Robolectric with StandInServer started once for the class. The
 * test builds a race that began an hour ago and ends in an hour, then has ExerciseNavigator start
 * it from a bare host activity. It launches the intent that call recorded and keeps the main
 * thread going until the screen shows "1" and "/3".
 */
package com.up91.android.exercise.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** The daily race starts at its first question once the server time and the race status are in. */
@RunWith(RobolectricTestRunner.class)
public class RaceExerciseTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void theDailyRaceOpensAtItsFirstQuestion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the app's services and account on the Robolectric application before the
        // navigator or any screen is used.
        AppChain.initServicesAndAccount(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Race race = new Race();
        race.setRaceId(301);
        race.setCourseId(8);
        race.setTitle("Daily race");
        race.setMode(1);
        long now = System.currentTimeMillis();
        // Times are written as "/Date(millis+0800)/"; begin is now minus 3,600,000 ms (one hour)
        // and end is now plus the same, so the race is under way when the test runs.
        race.setBeginTime("/Date(" + (now - 3600_000L) + "+0800)/");
        race.setEndTime("/Date(" + (now + 3600_000L) + "+0800)/");
        race.setCompletionSeconds(3600);
        ExerciseNavigator.startRaceExercise(host, race);
        // Robolectric's shadow of the host recorded the intent fired by startRaceExercise;
        // Screens.start is given that intent and returns the activity the test then watches.
        Activity activity = Screens.start(shadowOf(host).getNextStartedActivity());
        // The lambda is the condition handed to Loopers.idleUntil, and it is checked again on each
        // pass.
        Loopers.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            // Each check measures and lays out the decor view at an exact 480x800 before the texts
            // are read, so the views have a size when Screens.visibleTexts looks at them.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            // Both strings must be visible at once; containsAll fails while either "1" or "/3" is
            // still missing.
            return Screens.visibleTexts(activity).containsAll(Arrays.asList("1", "/3"));
        });
    }
}
