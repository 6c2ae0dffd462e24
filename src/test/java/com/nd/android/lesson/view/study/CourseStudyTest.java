package com.nd.android.lesson.view.study;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import server.StandInServer;

/** Course study: a joined course opens on its study screen with its name and catalog. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The screen's texts after a layout pass at phone size. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return Screens.visibleTexts(activity);
    }

    @Test
    public void joinedCourseShowsItsCatalog() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CourseStudyActivity.launch(home, 301, false);
        Activity study = Screens.start(Shadows.shadowOf(home).getNextStartedActivity());
        Loopers.idleUntil(() -> texts(study).contains("Lesson 1: assets"));
        assertTrue(texts(study).toString(), texts(study).containsAll(List.of("Accounting basics", "Chapter 1")));
    }
}
