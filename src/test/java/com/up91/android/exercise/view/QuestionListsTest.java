/*
 * Covers two question lists, favourites of a catalog and wrong questions of a knowledge point,
 * both opened through `ExerciseNavigator`. `host` signs a user in, stores course 101 as that
 * user's current course, and returns a host activity to start from. `firstQuestionOf` launches the
 * intent the host recorded and waits for question 1 of the expected count, then returns the pager.
 * Each test then checks that the pager holds exactly the expected two pages. The sign-in is undone
 * after every test.
 */
package com.up91.android.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.widget.CustomViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** Practising the favourite questions of a catalog, and the wrong questions of a knowledge point. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Forces a logout so one test's sign-in never carries into the next.
        UCManager.getInstance().logoutForce();
    }

    /**
     * Fixed 480×800 layout so list rows exist and visible texts reflect the latest content.
     */
    private static void relayout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Opens the screen the navigator started and waits for its first question of the given count. */
    private static CustomViewPager firstQuestionOf(Activity host, int count) throws Exception {
        Activity activity = Screens.start(shadowOf(host).getNextStartedActivity());
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.vp_exercise);
        Loopers.idleUntil(() -> {
            relayout(activity);
            // For count 2 this waits for "1", "/2" and the single-choice label together.
            return Screens.visibleTexts(activity).containsAll(Arrays.asList("1", "/" + count, "单选题"));
        });
        return pager;
    }

    /** Signed in, with course 101 chosen (whose catalogs seed-my-questions holds); a screen to start from. */
    private static Activity host() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Walk.signIn();
        Course course = new Course();
        course.setCourseId(101);
        // Stored under the signed-in user's id, so the course applies to this user only.
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.getUserState().getUserId(), course);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void favouritesOfACatalogArePractised() throws Exception {
        Activity host = host();
        CollectCataloge catalog = new CollectCataloge();
        catalog.setCatalogId(10111); // 会计要素 (seed-my-questions): two of its three collected at level 1
        catalog.setMarkResult(1);
        catalog.setTitle("会计要素");
        ExerciseNavigator.startCollectExercise(host, catalog);
        // Checks the pager count as well as the "/2" text, so an extra page would fail the test.
        assertEquals(2, firstQuestionOf(host, 2).getAdapter().getCount());
    }

    @Test
    public void wrongQuestionsOfAKnowledgePointArePractised() throws Exception {
        Activity host = host();
        ErrowQuestionKnowledge knowledge = new ErrowQuestionKnowledge();
        knowledge.setCatalogId(10113); // 会计科目 (seed-my-questions): two of its three wrong questions of type 2
        knowledge.setType(2);
        ExerciseNavigator.startErrorQuestionExercise(host, knowledge);
        // Same check as for favourites: only the two questions of type 2 become pages.
        assertEquals(2, firstQuestionOf(host, 2).getAdapter().getCount());
    }
}
