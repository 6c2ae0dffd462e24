/*
 * Switches Logger to the async file strategy, writes a warning and a debug line, flushes, and
 * polls the log directory until the warning appears. It checks that the debug line was filtered
 * out. It then moves the backup logs, which must leave exactly one zip in the backup directory and
 * an empty log directory. tearDown stops the printer and restores the default strategy, so later
 * tests do not write to files.
 */
package com.nd.smartcan.commons.util.logger;

import android.app.Application;

import com.nd.smartcan.commons.util.logger.asynLog.LogUtil;
import com.nd.smartcan.commons.util.logger.asynLog.PrinterLogHelper;
import com.nd.smartcan.commons.util.logger.asynLog.PrinterLoggerStrategyImp;
import com.nd.smartcan.commons.util.system.SDCardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Logging through the async file logger, then the logs zipped away. */
@RunWith(RobolectricTestRunner.class)
public class AsyncFileLoggerTest {

    @After
    public void tearDown() {
        PrinterLogHelper.destroy();
        Logger.setStrategy(new LoggerStrategyDefault());
    }

    @Test
    public void warningsReachTheLogFileAndAreZippedOnBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String logDir = SDCardUtils.getLogDirPath(app);
        Logger.setStrategy(new PrinterLoggerStrategyImp(app, logDir));

        Logger.w("ExamSync", "paper 42 saved");
        // This debug line is below the file strategy's level, so it must never reach the file.
        Logger.d("ExamSync", "below the level");
        // Pushes the buffered lines to the writer. The writing is still asynchronous, so the loop
        // below polls for up to 1500 × 20 ms, which is 30 seconds.
        PrinterLogHelper.refreshBuffer();

        String written = "";
        for (int i = 0; i < 1500 && !written.contains("paper 42 saved"); i++) {
            Thread.sleep(20);
            written = readAll(new File(logDir));
        }
        assertTrue(written, written.contains("paper 42 saved"));
        assertTrue(!written.contains("below the level"));

        File backup = new File(app.getCacheDir(), "logs");
        backup.mkdirs();
        // A true return means the moved logs were zipped into one archive and the log directory
        // was emptied.
        assertTrue(LogUtil.moveBackupLogs(backup.getAbsolutePath(), app));
        assertEquals(1, backup.listFiles().length);
        assertTrue(backup.listFiles()[0].getName().endsWith(".zip"));
        assertEquals(0, new File(logDir).listFiles().length);
    }

    /**
     * Concatenates every file in the directory. A directory that does not exist yet gives null
     * from listFiles and so an empty string.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
