/*
 * Checks the pending queue that RestDao keeps for posts the server refuses. The network is
 * reported as gone and the server is told to refuse requests, so postWithPendingQueue returns an
 * id and one request stays queued. The test then waits for the queue worker, found by thread name,
 * to sit in TIMED_WAITING. Next it lets the server accept again and sends a Wi-Fi connectivity
 * broadcast. Finally it polls until the queue is empty and the server inbox holds the note text.
 */
package com.nd.smartcan.datalayer;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hy.up91.android.edu.AppChain;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.tools.WorkerThread;
import com.nd.smartcan.frame.dao.RestDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import server.SmartcanRoutes;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline queue: a post the server refuses is kept and sent when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class PendingQueueTest {

    public static class Note {
        public String text;
    }

    static class NoteDao extends RestDao<Note> {
        NoteDao() {
            // Turns on the queue that postWithPendingQueue below relies on, under the
            // smartcan/notes Api.
            enablePendingQueueForPost(new Api("smartcan", "notes"), false);
        }

        @Override
        protected String getResourceUri() {
            // The base URL is read from the app.server.url system property on each call rather
            // than stored in the DAO.
            return System.getProperty("app.server.url") + "/v1/smartcan/inbox";
        }
    }

    /**
     * Sets the shadowed active network to info (null meaning no network) and broadcasts
     * CONNECTIVITY_ACTION; idling the main looper runs the receivers before the helper returns.
     */
    static void network(Application app, NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void refusedPostIsQueuedAndSentWhenTheNetworkReturns() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Reporting no network before the post keeps the refused request queued instead of being
        // resent at once.
        network(app, null);
        // Any entry in the server's DOWN list makes it refuse requests; the list is cleared later
        // so the resend goes through.
        server.stored(SmartcanRoutes.DOWN).add(new JSONObject());

        NoteDao dao = new NoteDao();
        Note note = new Note();
        note.text = "chapter 3 is hard";
        String pendingId = dao.postWithPendingQueue(note, Collections.<String, Object>emptyMap());
        assertNotNull("a refused post is kept in the queue", pendingId);
        assertEquals(1, dao.getPendingRequestCount());

        // the queue's worker waits for the network
        Thread worker = WorkerThread.workerWithName("sendPendingJob");
        // Polls every 25 ms for at most 1200 rounds (about 30 seconds) until the worker is
        // sleeping with a timeout, so the reconnect below is tested as waking a waiting worker.
        for (int i = 0; i < 1200 && worker.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(25);
        }
        assertEquals(Thread.State.TIMED_WAITING, worker.getState());
        // the server is back and the device reconnects: the worker wakes and sends the post
        server.stored(SmartcanRoutes.DOWN).clear();
        network(app, wifi);
        // Same 30-second bound; the count reaching 0 means the queued post was sent and accepted.
        for (int i = 0; i < 1200 && dao.getPendingRequestCount() > 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, dao.getPendingRequestCount());
        // Exactly one inbox record shows the post was delivered once, not once per wake-up.
        assertEquals(1, server.stored(SmartcanRoutes.INBOX).size());
        assertTrue(server.stored(SmartcanRoutes.INBOX).get(0).toString().contains("chapter 3 is hard"));
    }
}
