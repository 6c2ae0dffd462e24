package com.nd.sdp.r8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nd.apm.IQCLoader;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.greendao.NetMonitorCache;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;
import com.nd.sdp.plutodiagnose.ApmDiagnosePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/**
 * HTTP monitor (issue 6 job 7) and the APM's loader registry: the service loader finds the four
 * monitors; the network monitor, once created, records a call made with the app's shared OkHttp
 * client (AssistNetwork), learns the public IP, and uploads the stored record to the collect server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMonitorTest {

    @Test
    public void sharedClientCallIsRecordedAndUploaded() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppContextUtils.init(app);

        List<QCType> types = new ArrayList<>();
        IQCLoader network = null;
        for (IQCLoader loader : AnnotationServiceLoader.load(IQCLoader.class)) {
            types.add(loader.getType());
            if (loader.getType() == QCType.NETWORK) network = loader;
        }
        assertEquals(List.of(QCType.DATABASE, QCType.NETWORK, QCType.BLOCK, QCType.CRASH), types);

        PlutoApmConfig config = new PlutoApmConfig.PlutoApmConfigBuilder()
                .setServerHost(server.url() + "/apm").setUid("10002").build();
        network.onCreate(app, new ILoaderBridge(config) {
            @Override
            public void updatePlutoApmConfig(PlutoApmConfig plutoApmConfig) {
            }
        });
        waitFor(() -> "203.0.113.7".equals(ApmDiagnosePlugin.getOpenIP())
                && "203.0.113.7".equals(ApmHttpNetworkMonitorPlugin.getOpenIP()));

        String url = server.url() + "/v3/exception_notifications?terminal=1";
        try (Response response = AssistNetwork.getInstance().getHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().contains("display_type"));
        }
        List<NetworkMonitorCell> cells = new ArrayList<>();
        waitFor(() -> {
            try {
                cells.clear();
                cells.addAll(NetMonitorCache.queryLimitData(app, 30, true));
            } catch (Exception e) {
                return false;
            }
            return !cells.isEmpty();
        });
        NetworkMonitorCell cell = cells.get(0);
        assertEquals(url, cell.getUrl());
        assertEquals(200, cell.getStatus_code());
        assertEquals("127.0.0.1", cell.getHostname());
        assertEquals("10002", cell.getUid());
        assertEquals("203.0.113.7", cell.getOpen_ip());

        // Uploads go out on Wi-Fi only.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network.onUpload(app, new Strategy.StrategyBuilder().setEnabled(true).build());
        waitFor(() -> !server.stored("apm_collect").isEmpty() && stored(app) == 0);
        JSONObject sent = server.stored("apm_collect").get(0).getJSONArray("content").getJSONObject(0);
        assertEquals(url, sent.getString("url"));
        assertEquals(200, sent.getInt("status_code"));
    }

    private static long stored(Application app) {
        try {
            return NetMonitorCache.getQuerySize(app, true);
        } catch (Exception e) {
            return -1;
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
