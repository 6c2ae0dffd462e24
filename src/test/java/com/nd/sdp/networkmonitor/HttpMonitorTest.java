/*
 * Starts the app as at launch, makes one call through the shared OkHttp client, and checks that
 * the monitor stores a row for it with the status, host and public IP. It then fakes Wi-Fi and
 * sends the app to the background, and waits until the local server has received that same URL in
 * an APM upload body. The second test wraps a plain HttpURLConnection and checks the recorded send
 * size. Each wait goes through waitFor, which polls while running the main looper, because
 * recording, probing and uploading all finish asynchronously.
 */
package com.nd.sdp.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.view.user.SplashActivity;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.sdp.networkmonitor.greendao.NetMonitorCache;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;
import com.nd.sdp.networkmonitor.urlconnection.HttpURLConnectionExtension;
import com.nd.sdp.plutodiagnose.ApmDiagnosePlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/**
 * HTTP monitor from the app's start: the network loader the APM starts learns the
 * public IP, records a call made with the app's shared OkHttp client (AssistNetwork), and when the
 * app goes to the background on Wi-Fi the APM upload sends the record to the collect server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMonitorTest {

    /**
     * Starts the local server once before any test in the class runs.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void sharedClientCallIsRecordedAndUploaded() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // The call is made only after both plugins report the same address, because the recorded
        // row takes its open_ip from that probe, as the assertion further down checks.
        waitFor(() -> "203.0.113.7".equals(ApmDiagnosePlugin.getOpenIP())
                && "203.0.113.7".equals(ApmHttpNetworkMonitorPlugin.getOpenIP()));

        String url = server.url() + "/v3/exception_notifications?terminal=1";
        // try-with-resources closes the response. Reading the body to the end lets the call
        // complete before the test looks for its record.
        try (Response response = AssistNetwork.getInstance().getHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().contains("display_type"));
        }
        // A one-element array is used because the lambda can only capture effectively final
        // locals. The loop keeps the last row whose URL matches.
        NetworkMonitorCell[] cell = new NetworkMonitorCell[1];
        waitFor(() -> {
            try {
                // Reads up to 30 cached rows. Any exception, such as the store not being ready
                // yet, counts as "not done", so the wait tries again.
                for (NetworkMonitorCell c : NetMonitorCache.queryLimitData(app, 30, true)) {
                    if (url.equals(c.getUrl())) cell[0] = c;
                }
            } catch (Exception e) {
                return false;
            }
            return cell[0] != null;
        });
        assertEquals(200, cell[0].getStatus_code());
        assertEquals("127.0.0.1", cell[0].getHostname());
        assertEquals("203.0.113.7", cell[0].getOpen_ip());

        // Uploads go out on Wi-Fi, when the app's screen goes to the background.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must be Wi-Fi before the activity stops, because the upload is
        // triggered by the move to the background.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setup runs the activity through create, start and resume. pause and stop then take it to
        // the background.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        JSONObject[] sent = new JSONObject[1];
        waitFor(() -> {
            // Scans every body stored under "apm_collect". A body without a "content" array is
            // skipped by the null check in the loop condition.
            for (JSONObject body : server.stored("apm_collect")) {
                JSONArray content = body.optJSONArray("content");
                for (int i = 0; content != null && i < content.length(); i++) {
                    if (url.equals(content.optJSONObject(i).optString("url"))) sent[0] = content.optJSONObject(i);
                }
            }
            return sent[0] != null;
        });
        assertEquals(200, sent[0].getInt("status_code"));
    }

    @Test
    public void uploadedBodyIsRecordedAsSent() throws Exception {
        StandInServer server = StandInServer.start();
        // Wraps a plain connection in the monitoring extension, so the record is filled by the
        // wrapper rather than by the OkHttp client.
        HttpURLConnectionExtension connection = new HttpURLConnectionExtension(
                (HttpURLConnection) new URL(server.url() + "/v3/exception_notifications?terminal=1").openConnection());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code makes the POST complete. disconnect follows, and only then is
        // the record read.
        connection.getResponseCode();
        connection.disconnect();
        // "hello" is 5 bytes in UTF-8, so the send size must be exactly 5.
        assertEquals(5, connection.networkRecord.getSendSize());
    }

    /**
     * Polls every 20 ms for up to 30 seconds, running pending main-looper work each round, and
     * fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
