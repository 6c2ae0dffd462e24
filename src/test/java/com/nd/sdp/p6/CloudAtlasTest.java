package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.nd.cloudatlas.CloudAtlas;
import com.nd.cloudatlas.CloudAtlasImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9 (CloudAtlas analytics): after init the first session is uploaded to the collector; a
 * tracked event and the page views of a resumed and paused activity are persisted and uploaded on
 * the next flush.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAtlasTest {

    @Test
    public void sessionEventsAndPageViewsReachTheCollector() throws Exception {
        StandInServer server = StandInServer.start();
        List<JSONObject> posted = server.stored("cloudatlas_collect");
        posted.clear();

        CloudAtlas.init(RuntimeEnvironment.getApplication(), false);
        waitFor(posted, 1);
        JSONObject first = posted.get(0);
        assertEquals("up591", first.getString("app_key"));
        assertTrue(first.getJSONArray("sessions").length() >= 1);

        for (int i = 0; i < 200 && !CloudAtlasImpl.hasActiveSession(); i++) {
            Thread.sleep(50);
        }
        assertTrue(CloudAtlas.isEnabled());
        Robolectric.buildActivity(Activity.class).setup().pause();
        CloudAtlas.trackEvent("COUNCEL_CLICK", java.util.Collections.singletonMap("course", "7"));
        // a numeric user id signs in, which starts a new session and uploads at once
        CloudAtlas.startPage("1001");
        waitFor(posted, 2);

        StringBuilder names = new StringBuilder();
        for (JSONObject batch : posted) {
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                names.append(events.getJSONObject(i).getString("id")).append(' ');
            }
        }
        assertTrue(names.toString(), names.toString().contains("COUNCEL_CLICK"));
        assertTrue(names.toString(), names.toString().contains("ca_pageview_enter"));
        assertTrue(names.toString(), names.toString().contains("ca_pageview_leave"));
    }

    private static void waitFor(List<JSONObject> posted, int count) throws InterruptedException {
        for (int i = 0; i < 200 && posted.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("uploads: " + posted.size(), posted.size() >= count);
    }
}
