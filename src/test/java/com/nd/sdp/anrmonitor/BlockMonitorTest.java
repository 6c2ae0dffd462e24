package com.nd.sdp.anrmonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Printer;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.view.user.SplashActivity;
import com.nd.hy.android.hermes.frame.Loopers;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Block monitor from the app's start: the block loader the APM starts watches the main
 * looper; a message that runs past the configured threshold (5 s) is saved as a block issue with
 * its time cost and the main-thread stack sampled while it ran, and is reported to the collect
 * server when the app goes to the background on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockMonitorTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void slowMainThreadMessageIsSavedAndReported() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Loopers.idleUntil(() -> ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging") != null);

        // On a device Looper.loop() prints around each dispatched message; Robolectric's paused
        // looper does not, so the test prints as the looper would, around a slow message.
        Printer logging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        logging.println(">>>>> Dispatching to Handler (test) null: 0");
        // the message takes 6 s; the samplers' delays run on the (test) system clock, moved along
        for (int i = 0; i < 12; i++) {
            Thread.sleep(500);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        logging.println("<<<<< Finished to Handler (test) null");

        File folder = new BlockFileManager().getModuleFolder(app);
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1
                && new BlockFileManager().readCoreContent(folder.listFiles()[0]) != null);
        JSONObject block = new JSONObject(new BlockFileManager().readCoreContent(folder.listFiles()[0]));
        assertTrue(block.toString(), block.getInt("duration") >= 6000);
        assertTrue(block.toString(), block.getJSONArray("stack").getString(0).contains("BlockMonitorTest"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        waitFor(() -> server.stored("apm_collect").stream().anyMatch(b -> b.toString().contains("\"lag\""))
                && folder.listFiles().length == 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
