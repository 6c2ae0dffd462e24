package com.nd.sdp.q3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.apm.PlutoApmConfig;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.sdp.crashmonitor.AppCrashHandler;
import com.nd.sdp.crashmonitor.CrashFileManager;
import com.nd.sdp.crashmonitor.CrashLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Crash monitor: an uncaught exception is written to the crash issue's core JSON file. */
@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {

    @Test
    public void uncaughtExceptionIsSavedAsJson() {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Throwable> forwarded = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.set(e));
        try {
            new CrashLoader().onCreate(app, new ILoaderBridge(null) {
                @Override
                public void updatePlutoApmConfig(PlutoApmConfig plutoApmConfig) {
                }
            });
            IllegalStateException crash = new IllegalStateException("q3 boom");
            AppCrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

            assertEquals(crash, forwarded.get());
            File[] issues = CrashFileManager.getInstance().getModuleFolder(app).listFiles();
            assertNotNull(issues);
            assertEquals(1, issues.length);
            String json = CrashFileManager.getInstance().readCoreContent(issues[0]);
            assertNotNull(json);
            assertTrue(json, json.trim().startsWith("{") && json.contains("q3 boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
