package com.up91.android.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.widget.CustomViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** Jobs: practising the favourite questions of a catalog, and the wrong questions of a knowledge point. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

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
            return Screens.visibleTexts(activity).containsAll(Arrays.asList("1", "/" + count, "单选题"));
        });
        return pager;
    }

    @Test
    public void favouritesOfACatalogArePractised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CollectCataloge catalog = new CollectCataloge();
        catalog.setCatalogId(77);
        catalog.setMarkResult(1);
        catalog.setTitle("Optics");
        ExerciseNavigator.startCollectExercise(host, catalog);
        assertEquals(3, firstQuestionOf(host, 3).getAdapter().getCount());
    }

    @Test
    public void wrongQuestionsOfAKnowledgePointArePractised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ErrowQuestionKnowledge knowledge = new ErrowQuestionKnowledge();
        knowledge.setCatalogId(77);
        knowledge.setType(1);
        ExerciseNavigator.startErrorQuestionExercise(host, knowledge);
        assertEquals(2, firstQuestionOf(host, 2).getAdapter().getCount());
    }
}
