package com.nd.sdp.crashmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.SmartcanRoutes;
import server.StandInServer;

/**
 * Crash monitor from the app's start: the APM's crash loader, started by the app,
 * writes an uncaught exception to a crash issue's JSON file; the next screen the app creates
 * triggers the APM upload (state query, zip, cloud-storage token and upload, crash collect), after
 * which the issue is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {

    /** What reached the host's own default handler (on a device it ends the process). */
    private static final List<Throwable> ended = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void host() {
        StandInServer.start();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
    }

    @Test
    public void crashIsSavedAsJsonAndUploadedLater() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // PlutoApm.init starts its loaders from a message to the main looper
        Loopers.idleUntil(() -> CrashLoader.getBridge() != null);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("u1 boom");
        });
        worker.start();
        worker.join();
        assertEquals("u1 boom", ended.get(0).getMessage());
        File[] issues = CrashFileManager.getInstance().getModuleFolder(app).listFiles();
        assertEquals(1, issues.length);
        String json = CrashFileManager.getInstance().readCoreContent(issues[0]);
        assertTrue(json, json.trim().startsWith("{") && json.contains("u1 boom"));

        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long end = System.currentTimeMillis() + 30_000;
        while (server.stored("apm_crash").isEmpty() || issues[0].exists()) {
            assertTrue("crash not uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject crash = server.stored("apm_crash").get(0).getJSONArray("content").getJSONObject(0);
        assertTrue(crash.getString("stack").contains("u1 boom"));
        String dentry = server.stored(SmartcanRoutes.CS_FILES).get(0).getString("dentry_id");
        assertTrue(crash.getString("extra_zip_path"), crash.getString("extra_zip_path").endsWith("dentryId=" + dentry));
        assertFalse(issues[0].exists());
    }
}
