/*
 * Builds an anonymous BaseApplication that counts calls to onCrash and onCrashHandled, attaches
 * the Robolectric application as its base context and runs onCreate. The test then passes an
 * exception straight to the installed default handler, naming a thread that is never started. It
 * reads the single report file in errorLog under the external files directory. The handler that
 * was installed before the test is put back afterwards.
 */
package com.torsavio.smartbaseutils.app;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The crash-capture base Application installs its handler, which writes the crash
 * report and calls back before it ends the process. The callback here throws, which the handler
 * swallows by design, so the toast and the exit (System.exit) are not reached in the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Captured when JUnit creates the test instance, before onCreate replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        // Restored so that later tests in the same JVM do not run into CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void crashIsWrittenToTheErrorLogAndReportedBeforeExit() throws Exception {
        AtomicInteger starts = new AtomicInteger();
        AtomicInteger handled = new AtomicInteger();
        BaseApplication app = new BaseApplication() {
            @Override
            public void onCrash() {
                starts.incrementAndGet();
            }

            @Override
            public void onCrashHandled() {
                handled.incrementAndGet();
                throw new IllegalStateException("stop before the process is ended");
            }
        };
        // attachBaseContext is not public, so it is called by reflection. The app needs a base
        // context before onCreate can install the handler and write files.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        app.onCreate();
        // onCreate has already called onCrash once.
        assertEquals(1, starts.get());

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The thread is never started; only its name is needed, and it is expected in the report.
        Thread worker = new Thread(() -> { }, "exam-sync");
        // Called directly on the test thread, so the report is written before the next line runs.
        handler.uncaughtException(worker, new IllegalArgumentException("bad answer id"));

        assertEquals(1, handled.get());
        // The app was attached to this application, so its external files directory is the one
        // read here.
        File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "errorLog").listFiles();
        assertNotNull(logs);
        // Exactly one report is expected, which assumes errorLog held no earlier file.
        assertEquals(1, logs.length);
        String report = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("ThreadName:exam-sync"));
        assertTrue(report, report.contains("Exception Type:IllegalArgumentException"));
        assertTrue(report, report.contains("bad answer id"));
    }
}
