/*
 * Starts the test server once for the class. The first test launches course 301's study screen
 * from a bare activity, starts the recorded intent, and waits until a lesson title appears among
 * the laid-out texts. The second test drives StudyPresenter through a proxy view that records
 * every method called on it, releases the presenter right after a refresh, and checks that no
 * calls arrive later.
 */
package com.nd.android.lesson.view.study;

import static org.junit.Assert.assertEquals;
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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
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
        // Every call measures the decor view at exactly 480 by 800 px and lays it out, so the
        // texts read reflect the current view tree at that size.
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

    /** Left while its catalog, comments and gifts are still loading, the study screen hears none of them. */
    @Test
    public void aLeftStudyScreenHearsNoLateAnswers() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        // Any view method call appends its name. Boolean methods answer true and all others null.
        CourseStudyContract.StudyView view = (CourseStudyContract.StudyView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CourseStudyContract.StudyView.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return method.getReturnType() == boolean.class ? true : null;
                });
        StudyPresenter presenter = new StudyPresenter(view, 301, false, "9001");
        presenter.onRefreshRequested();
        // release happens before the server can answer the refresh's requests.
        presenter.release(); // the screen is destroyed
        // Twenty rounds of 100 ms sleep plus a main-looper idle give late answers about 2 s to
        // arrive.
        for (int i = 0; i < 20; i++) { // the stand-in answers in well under 2 s
            Thread.sleep(100);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Only the calls made synchronously by onRefreshRequested, in this order, are expected.
        assertEquals(List.of("accept", "setLoading"), heard);
    }
}
