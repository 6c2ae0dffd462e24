/*
 * Uses CourseActivity, a minimal HermesActivity, to check what the base screen class does across
 * the lifecycle. @Restore fields are filled from intent extras and later from saved state. Methods
 * marked @ReceiveEvents get bus posts only while the screen is started. onBaseCreate still runs
 * for a screen that was stopped before the app reported ready. Every check waits through
 * Loopers.idleUntil, which pumps the main looper.
 */
package com.nd.hy.android.hermes.frame;

import android.content.Intent;
import android.os.Bundle;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.view.HermesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A Hermes screen loads @Restore state, receives bus events while started, keeps state. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class HermesActivityTest {

    public static class CourseActivity extends HermesActivity {
        @Restore("COURSE_ID")
        int courseId;
        @Restore
        String title;
        /**
         * Set by onBaseCreate; the tests wait on it to know the base class has finished creating
         * the screen.
         */
        boolean baseCreated;
        final List<Object> received = new ArrayList<>();

        @Override
        protected void afterCreate(Bundle savedInstanceState) {
        }

        @Override
        protected void onBaseCreate(Bundle savedInstanceState) {
            baseCreated = true;
        }

        /**
         * The method is private, so the bus can only reach it by reflection; the Integer parameter
         * receives the posted value.
         */
        @ReceiveEvents(name = {"COURSE_CHANGED"})
        private void onCourseChanged(Integer id) {
            received.add(id);
        }
    }

    @Test
    public void restoresStateAndReceivesEventsWhileStarted() {
        Intent intent = new Intent().putExtra("COURSE_ID", 7).putExtra("title", "Law");
        ActivityController<CourseActivity> controller =
                Robolectric.buildActivity(CourseActivity.class, intent).setup();
        CourseActivity activity = controller.get();
        Loopers.idleUntil(() -> activity.baseCreated);
        assertEquals(7, activity.courseId);
        assertEquals("Law", activity.title);

        EventBus2.post("COURSE_CHANGED", 12);
        Loopers.idleUntil(() -> !activity.received.isEmpty());
        assertEquals(12, activity.received.get(0));

        // Changed after creation, so the 9 seen after recreation can only come from saved state.
        activity.courseId = 9;
        Bundle saved = new Bundle();
        // Pausing and stopping the screen stops delivery, so the 13 posted next must not arrive.
        controller.pause().saveInstanceState(saved).stop();
        EventBus2.post("COURSE_CHANGED", 13);
        // A condition that is already true still idles the looper once, flushing any delivery of
        // 13 before the count is checked.
        Loopers.idleUntil(() -> true);
        assertEquals(1, activity.received.size());

        // Recreated from the saved bundle with an empty intent, so both values must come from
        // saved state.
        CourseActivity recreated = Robolectric.buildActivity(CourseActivity.class, new Intent())
                .setup(saved).get();
        assertEquals(9, recreated.courseId);
        assertEquals("Law", recreated.title);
        assertTrue(recreated.baseCreated);
    }

    /** A screen stopped before the app got ready is created when it comes back. */
    @Test
    public void screenStoppedBeforeTheAppIsReadyIsCreatedOnReturn() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        Loopers.idleUntil(() -> app.postInitDone);
        // Marks the app not ready after its real start, so the new screen takes the not-ready
        // path.
        AppContextHolder.setReady(false);
        ActivityController<CourseActivity> controller =
                Robolectric.buildActivity(CourseActivity.class, new Intent()).setup();
        CourseActivity activity = controller.get();
        controller.pause().stop();
        // The ready event arrives while the screen is stopped.
        EventBus2.post("sGlobalEventApplicationIsReady");
        AppContextHolder.setReady(true);
        Loopers.idleUntil(() -> true);

        // Returning to the foreground is where the postponed base creation has to happen.
        controller.restart().resume();
        Loopers.idleUntil(() -> activity.baseCreated);
    }
}
