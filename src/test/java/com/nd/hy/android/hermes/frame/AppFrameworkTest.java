/*
 * Checks what TestHermesApp has set up once Robolectric creates it. A bus listener is registered
 * for the ready event, and the main looper is pumped until that event and the app's post-init flag
 * have both arrived. After that the test checks the framework's state, the order of init steps and
 * the corrected clock.
 */
package com.nd.hy.android.hermes.frame;

import android.content.Context;

import com.activeandroid.Cache;
import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.time.TimeCorrector;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** App start and server time: what HermesApp sets up when the app is created. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class AppFrameworkTest {

    @Test
    public void startSetsUpFrameworkAndPostsReadyEvent() {
        final TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        EventBus2.registerListener(new BusEventListener<Object>() {
            @Override
            public void onEvent(String eventType, Object param) {
                events.add(eventType);
            }
        }, "sGlobalEventApplicationIsReady");

        // The ready event and post-init both arrive through the main looper, so the test idles it
        // until both are seen.
        Loopers.idleUntil(() -> !events.isEmpty() && app.postInitDone);

        assertTrue(app.backgroundInitDone);
        // the app's post-init work runs after the background init has finished
        assertTrue(app.readyAtPostInit);
        assertTrue(HermesApp.isAppReady());
        assertSame(app, AppContextHolder.getContext());
        assertNotNull(ActionHandler.INSTANCE.getRequestManager());
        assertTrue(Cache.isInitialized());
        assertEquals("sGlobalEventApplicationIsReady", events.get(0));

        // The app is its own TimeProvider, reporting one hour ahead of the device.
        long corrected = TimeCorrector.getCurrentTimeMillis((Context) app);
        long ahead = corrected - System.currentTimeMillis();
        // Allows 5 seconds of drift around the one-hour offset: 3,596,000 ms ahead passes, while
        // 3,594,000 ms ahead fails.
        assertTrue("offset " + ahead, Math.abs(ahead - TestHermesApp.SERVER_AHEAD_MS) < 5_000);
    }
}
