package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;

import com.nd.sdp.android.lifecycle.manager.DefaultLifecycleTracker;
import com.nd.sdp.android.lifecycle.manager.LifecycleBinder;
import com.nd.sdp.android.lifecycle.manager.LifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11 (lifecycle binder): a tracker bound to an activity follows its lifecycle through the
 * headless fragment, and the activity keeps one manager.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleBinderTest {

    @Test
    public void trackerFollowsActivityLifecycle() {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        final List<String> events = new ArrayList<>();
        LifecycleManager manager = LifecycleBinder.with(activity);
        manager.setTracker(new DefaultLifecycleTracker() {
            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        assertSame(manager, LifecycleBinder.with(activity));

        controller.pause().stop().destroy();
        assertEquals(3, events.size());
        assertEquals("destroy", events.get(2));
    }
}
