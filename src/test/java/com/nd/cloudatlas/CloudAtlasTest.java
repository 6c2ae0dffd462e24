package com.nd.cloudatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.hy.up91.android.edu.AppChain;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.hy.android.hermes.frame.Loopers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StandInServer;

/**
 * CloudAtlas analytics, from the app's start (its init chain inits the collector): the
 * course detail screen times its page (enter on resume, leave on pause) and tracks its enter
 * event; when the app's last screen stops, the batch goes to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAtlasTest {

    @Test
    public void courseDetailPageAndEventReachTheCollector() throws Exception {
        List<JSONObject> posted = StandInServer.start().stored("cloudatlas_collect");
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // the collector's server config (active) is fetched after the chain's init
        Loopers.idleUntil(CloudAtlasImpl::hasActiveSession);

        CourseDetailActivityV2.start(app, 301, "Accounting basics");
        Robolectric.buildActivity(CourseDetailActivityV2.class, shadowOf(app).getNextStartedActivity())
                .setup().pause().stop();

        Loopers.idleUntil(() -> ids(posted).contains("ca_pageview_leave CourseDetailActivityV2"));
        String ids = ids(posted);
        assertTrue(ids, ids.contains("ca_pageview_enter CourseDetailActivityV2"));
        assertTrue(ids, ids.contains("INTO_COURSE_DETAIL_EVENT"));
    }

    @Test
    public void signingInAsAnotherUserKeepsTheNewUser() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Loopers.idleUntil(CloudAtlasImpl::hasActiveSession);

        CloudAtlasImpl.trackEventWithValue("cloud_atlas", "1001", false);
        CloudAtlasImpl.trackEventWithValue("cloud_atlas", "1002", false);
        // the collector's work runs on its own thread, in the order posted
        Handler collector = ReflectionHelpers.getStaticField(CloudAtlasImpl.class, "handler");
        shadowOf(collector.getLooper()).idle();

        assertEquals("1002", CollectedDataPersister.getSessionKey());
    }

    /** The event ids of every batch the collector received, with a page view's screen. */
    private static String ids(List<JSONObject> posted) {
        StringBuilder names = new StringBuilder();
        synchronized (posted) {
            for (JSONObject batch : posted) {
                JSONArray events = batch.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    String value = event.optString("value");
                    names.append(event.optString("id")).append(' ');
                    if (value.startsWith("{")) {
                        names.append(value.replaceAll(".*\"class_name\":\"[\\w.]*\\.(\\w+)\".*", "$1")).append(' ');
                    }
                }
            }
        }
        return names.toString();
    }
}
