package com.nd.sdp.crashmonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandInServer;

/**
 * Crash monitor, an app start of its own (the APM uploads crashes once per
 * foreground start): a crash issue whose report could not be written (its threads were) does not
 * keep the saved crashes from being uploaded, and both issues are removed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportUnreadableTest {

    @Test
    public void issueWithoutReadableReportDoesNotStopTheUpload() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Loopers.idleUntil(() -> CrashLoader.getBridge() != null);
        File unreadable = CrashFileManager.getInstance().createNewIssue(app);
        CrashFileManager.getInstance().createThreadFile(app, unreadable.getAbsolutePath());
        Thread.sleep(2);
        File saved = CrashFileManager.getInstance().createNewIssue(app);
        CrashFileManager.getInstance().saveCoreInfo(app, saved.getAbsolutePath(), "{\"stack\":\"u2 boom\"}");
        CrashFileManager.getInstance().createThreadFile(app, saved.getAbsolutePath());

        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long end = System.currentTimeMillis() + 30_000;
        while (!server.stored("apm_crash").toString().contains("u2 boom") || unreadable.exists() || saved.exists()) {
            assertTrue("crash not uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
