/*
 * Opens MockExamActivity from a bare host activity after saving course 8 as the user's current
 * course, then waits until the list shows the course's exam title. It taps "see detail", checks
 * that the intent carries MOCK_EXAM_ID 601, then starts the detail and checks it shows the title
 * among other texts. The server is started once for the whole class. relayout and waitForText
 * measure the window at 480x800 on every poll so Screens.visibleTexts reads laid-out views.
 */
package com.up91.android.exercise.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.detail.MockDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The mock exam list shows the course's exams; "see detail" opens the exam's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MockExamScreensTest {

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

    private static void waitForText(Activity activity, String text) {
        Loopers.idleUntil(() -> {
            relayout(activity);
            return Screens.visibleTexts(activity).contains(text);
        });
    }

    @Test
    public void theListOpensAnExamsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the user has chosen course 8, whose mock exam the server lists
        Course course = new Course();
        course.setCourseId(8);
        // Saved under the current user id before the list screen is started, so it is already
        // there when the list loads.
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.getUserState().getUserId(), course);
        MockExamActivity.start(host);
        // Starts issued from the host are read from the host's shadow and launched with
        // Screens.start.
        Activity list = Screens.start(shadowOf(host).getNextStartedActivity());
        waitForText(list, "Mock exam, December");

        // findViewById returns the first tv_see_detail in the hierarchy, the one on the course's
        // exam row.
        list.findViewById(R.id.tv_see_detail).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MockDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(601, next.getIntExtra("MOCK_EXAM_ID", 0));
        Activity detail = Screens.start(next);
        waitForText(detail, "Mock exam, December");
        // More than one visible text shows the detail filled beyond its title; the failure message
        // prints what did show.
        assertTrue(Screens.visibleTexts(detail).toString(), Screens.visibleTexts(detail).size() > 1);
    }
}
