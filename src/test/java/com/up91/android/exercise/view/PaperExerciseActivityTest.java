/*
 * Opens a paper through `ExerciseNavigator` from a plain host activity and checks that the started
 * screen shows question 1 of 3. The screen comes from the intent the host recorded. The test lays
 * it out at a fixed size and waits until the expected texts appear.
 */
package com.up91.android.exercise.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** A paper opens at its first question, loaded from the paper's detail on the server. */
@RunWith(RobolectricTestRunner.class)
public class PaperExerciseActivityTest {

    @BeforeClass
    public static void server() {
        // The returned server is not kept, since this test checks only what is on screen.
        StandInServer.start();
    }

    @Test
    public void aPaperOpensAtItsFirstQuestion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // A bare activity acts only as the context the navigator starts from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Paper paper = new Paper();
        paper.setPaperId(501);
        paper.setTitle("Mock paper 1");
        ExerciseNavigator.startPaperExercise(host, paper, ExerciseType.RACE_NORMAL_RESPONSE);
        // Robolectric records the navigator's intent instead of launching it; `Screens.start`
        // builds the screen from that intent.
        Activity activity = Screens.start(shadowOf(host).getNextStartedActivity());
        // Repeats the layout on every idle pass, so texts that load later become visible to the
        // check.
        Loopers.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return Screens.visibleTexts(activity).containsAll(Arrays.asList("1", "/3"));
        });
    }
}
