package com.nd.sdp.plutodiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hy.up91.android.edu.AppChain;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.plutodiagnose.bean.RemoteInfo;
import com.nd.sdp.plutodiagnose.impl.PlutoDiagnoseUploader;
import com.nd.sdp.plutodiagnose.impl.AbsNetworkSocket;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

/**
 * IP probe and network diagnose: after the app's start the APM's network loader has probed
 * the public IP (the stand-in's); a domain is resolved, the socket probe reports each address's connect
 * attempts (port 80 of the loopback host refuses: two I/O errors in a row end the probe); the report
 * is uploaded at once through the exception reporter (set up by the start) to its log collector.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void resolveAndProbe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Loopers.idleUntil(() -> "203.0.113.7".equals(ApmDiagnosePlugin.getOpenIP()));

        RemoteInfo remote = new RemoteInfo("127.0.0.1", true);
        assertEquals("127.0.0.1", remote.getRemoteIpList().get(0));

        List<String> lines = AbsNetworkSocket.getInstance(false, remote.getRemoteInet(), remote.getRemoteIpList()).exec();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("connect to 127.0.0.1"));
        assertTrue(lines.get(0), lines.get(0).contains("2's io exception") || lines.get(0).contains("'s time="));

        StandInServer server = StandInServer.start();
        new PlutoDiagnoseUploader().upload(app, String.join("\n", lines));
        for (int i = 0; i < 1200 && server.stored("exception_logs").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, server.stored("exception_logs").size());
        JSONObject upload = server.stored("exception_logs").get(0);
        assertEquals(app.getPackageName(), upload.getString("app_id"));
        assertEquals("gzip", upload.getString("entries_encoding"));
        assertTrue(upload.has("entries"));
    }
}
