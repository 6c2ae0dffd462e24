/*
 * Checks the data-collection event store after each test registers EventSaveImpl under
 * EventUtil.TRACE_NAME on an initialized ORM. The first test makes a content upload fail through
 * the server's DOWN route and expects nothing stored until DataCollection.stopAllMethodTracing
 * flushes the buffer, then exactly three events. The second test records a refused download
 * carrying a MAC Authorization header and expects the stored event to keep the header name but not
 * the token.
 */
package com.nd.android.smartcan.datacollection;

import android.app.Application;

import com.hy.up91.android.edu.AppChain;
import com.nd.smartcan.content.base.event.EventBean;
import com.nd.smartcan.content.base.event.EventBeanOrmDao;
import com.nd.smartcan.content.base.event.EventSaveImpl;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.frame.orm.OrmHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import server.SmartcanRoutes;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The data-collection buffer and event store: a failed content upload is kept as events in CsLogTable. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    @Test
    public void failedUploadAttemptsAreBufferedThenStoredAsEvents() throws Exception {
        // The server handle is kept so an entry can be added under the DOWN route below.
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // The ORM is initialized before any EventBeanOrmDao is created or queried.
        OrmHandler.initialize(app);
        // the content SDK's event store (nothing in the tree registers it)
        DataCollectionHandler.addEventSave(EventUtil.TRACE_NAME, new EventSaveImpl());

        File picture = new File(app.getFilesDir(), "q2.jpg");
        Files.write(picture.toPath(), "another picture".getBytes(StandardCharsets.UTF_8));
        // An entry in the DOWN route's store is what makes the upload fail, as the fail message
        // below expects.
        server.stored(SmartcanRoutes.DOWN).add(new JSONObject());
        try {
            // Any exception passes, so the test checks only what was recorded, not the exception's
            // type.
            CSClient.uploadSync("uploadlog", picture.getAbsolutePath(), "/uploadlog/questions/1/q2.jpg", "bk", 1,
                    null, UUID::randomUUID);
            fail("the content service is down");
        } catch (Exception expected) {
            // three attempts, then the upload gives up
        }
        EventBeanOrmDao events = new EventBeanOrmDao();
        // the events wait in the buffer until it is flushed
        assertTrue(events.queryForAll().isEmpty());
        // Flushing here moves the buffered events into the store, on another thread, hence the
        // polling.
        DataCollection.stopAllMethodTracing();
        // Polls for up to 1200 rounds of 25 ms, about 30 s, until three events are stored.
        for (int i = 0; i < 1200 && events.queryForAll().size() < 3; i++) {
            Thread.sleep(25);
        }
        List<EventBean> stored = events.queryForAll();
        assertEquals(3, stored.size());
        assertEquals(EventUtil.TRACE_NAME, stored.get(0).getTraceName());
        // The upload URL with its service name is kept in the event's extend info.
        assertTrue(stored.get(0).getExtendInfo(), stored.get(0).getExtendInfo().contains("/upload?serviceName=uploadlog"));
    }

    @Test
    public void aFailedRequestIsStoredWithoutItsAuthorization() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        OrmHandler.initialize(app);
        DataCollectionHandler.addEventSave(EventUtil.TRACE_NAME, new EventSaveImpl());

        // a signed-in user's download that the content service refuses
        ClientResource request = new ClientResource(System.getProperty("app.server.url") + "/v0.1/download?path=/q2.jpg");
        // The header value carries token-1, which must not reach the stored event.
        request.addHeader("Authorization", "MAC id=\"token-1\",nonce=\"n-1\",mac=\"m-1\"");
        // A 401 status marks the request as refused.
        EventUtil.e(app, EventUtil.TRACE_NAME, "download", new HashMap<String, Object>(),
                new ResourceException(new Status(401)), request);
        DataCollection.stopAllMethodTracing();
        EventBeanOrmDao events = new EventBeanOrmDao();
        String stored = null;
        // The loop keeps polling until an event with this URL appears. If more than one matches,
        // the last match in the query order is kept.
        for (int i = 0; i < 1200 && stored == null; i++) {
            Thread.sleep(25);
            for (EventBean event : events.queryForAll()) {
                if (event.getExtendInfo().contains("/v0.1/download?path=/q2.jpg")) {
                    stored = event.getExtendInfo();
                }
            }
        }
        // The header's name is kept in the stored text while its token value is left out.
        assertTrue(stored, stored.contains("Authorization"));
        assertFalse(stored, stored.contains("token-1"));
    }
}
