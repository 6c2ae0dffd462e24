/*
 * Checks three commons pieces inside TestHermesApp: sticky events on EventBus2, values kept by
 * ObjectCache under a cache name, and connectivity changes passed on by NetStateManager.
 * Loopers.idleUntil drains the main looper between posting and observing.
 */
package com.nd.hy.android.commons;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.util.net.NetStateManager;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sticky bus events, the object cache, network state fan-out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class CommonsTest {

    /**
     * Public-field value type that ObjectCache stores and rebuilds as Entry.class.
     */
    public static class Entry {
        public String name;
        public int count;
    }

    @Test
    public void stickyEventsReachLaterListenersUntilCleared() {
        EventBus2.postSticky("PAY_RESULT", "ok");
        // Idling first processes the sticky post. The event is then delivered inside
        // registerListener itself, because got is checked with no further idling.
        Loopers.idleUntil(() -> true);
        List<Object> got = new ArrayList<>();
        BusEventListener<Object> listener = (type, param) -> got.add(param);
        EventBus2.registerListener(listener, "PAY_RESULT");
        assertEquals(1, got.size());
        assertEquals("ok", got.get(0));

        // With the sticky event cleared, re-registering replays nothing. clearEvents drops the
        // pending "again" before the looper runs, so the count stays at 1.
        EventBus2.clearStickyEvents("PAY_RESULT");
        EventBus2.unregisterListener(listener);
        EventBus2.registerListener(listener, "PAY_RESULT");
        EventBus2.post("PAY_RESULT", "again");
        EventBus2.clearEvents("PAY_RESULT");
        Loopers.idleUntil(() -> true);
        assertEquals(1, got.size());
    }

    @Test
    public void objectCacheKeepsValuesAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        Entry e = new Entry();
        e.name = "law";
        e.count = 3;
        // The value is written through one instance and read through a second one with the same
        // name "COURSE", so it outlives the instance that stored it.
        new ObjectCache<String, Entry>(context, "COURSE", Entry.class).put("k", e);
        ObjectCache<String, Entry> cache = new ObjectCache<>(context, "COURSE", Entry.class);
        assertEquals("law", cache.get("k").name);
        assertEquals(3, cache.get("k").count);
        cache.remove("k");
        assertNull(cache.get("k"));
    }

    @Test
    public void connectivityBroadcastReachesListeners() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        // NetStateManager.init is only called after the app's background initialisation reports
        // done.
        Loopers.idleUntil(() -> app.backgroundInitDone);
        NetStateManager.init(app);
        List<NetStateManager.NetState> states = new ArrayList<>();
        NetStateManager.addListener(states::add);
        // A connectivity broadcast makes the manager notify its listeners; idleUntil waits until
        // at least one state has arrived.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Loopers.idleUntil(() -> !states.isEmpty());
        assertTrue(NetStateManager.isNetworkAvailable());
    }
}
