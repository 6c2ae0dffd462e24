/*
 * Exercises Logger2 as configured from Properties. Each test routes one category to a new
 * FileDateSizeAppender file in a temporary folder, logs through Logger2, and compares the file's
 * text. Together they cover pattern layout, caller location, asynchronous writing, level
 * thresholds with filters, and size rollover. Every configuration is applied to the shared static
 * Logger2.config, so each test uses its own category names to keep their appenders apart.
 */
package com.nd.hy.android.logger.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.hy.android.logger.core.config.LoggerConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    private static final String FILE_APPENDER = "com.nd.hy.android.logger.core.appender.impl.FileDateSizeAppender";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one category-to-appender configuration. "f" plus nanoTime gives a unique appender
     * name and file name. "category.X" becomes "LEVEL, name", and inherit is off for that
     * category. Extra keys have "$" replaced by the appender name, so "appender.$.maxSize" becomes
     * for example "appender.f123.maxSize". The returned file may not exist until something is
     * written.
     */
    private File configure(String category, String level, String pattern, boolean async, Properties extra) {
        String name = "f" + System.nanoTime();
        File file = new File(tmp.getRoot(), name + ".log");
        Properties p = new Properties();
        p.setProperty("category." + category, level + ", " + name);
        p.setProperty("inherit." + category, "false");
        p.setProperty("appender." + name, FILE_APPENDER);
        p.setProperty("appender." + name + ".fileName", file.getPath());
        p.setProperty("appender." + name + ".pattern", pattern);
        p.setProperty("appender." + name + ".async", String.valueOf(async));
        for (String key : extra.stringPropertyNames()) {
            p.setProperty(key.replace("$", name), extra.getProperty(key));
        }
        new LoggerConfig(p).apply(Logger2.config);
        return file;
    }

    private static String read(File file) throws Exception {
        // Returns an empty string when no file was created, so a test where nothing was logged
        // compares text instead of failing on a missing file.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void categoryLoggerWritesThroughPatternLayoutToFileAppender() throws Exception {
        // %c{1} keeps the last segment of the logger name, so "com.example.app.Home" prints as
        // "Home", and %p prints the level name.
        File file = configure("com.example.app", "DEBUG", "[%p] %c{1} - %m%n", false, new Properties());

        Logger2 logger = Logger2.getLogger("com.example.app.Home");
        logger.info("hello");
        logger.debug("details");
        // VERBOSE is below the DEBUG threshold, which is why the expected text has only two lines.
        logger.log(Level.VERBOSE, "dropped");

        String sep = System.lineSeparator();
        assertEquals("[INFO] Home - hello" + sep + "[DEBUG] Home - details" + sep, read(file));
    }

    @Test
    public void locationPatternNamesTheCallingMethod() throws Exception {
        File file = configure("com.example.where", "DEBUG", "%l%n", false, new Properties());

        Logger2.getLogger("com.example.where.D").info("here");

        // %l gives class.method(File:line); only the part before the line number is compared,
        // because that number moves when the file changes.
        assertTrue(read(file).startsWith(LoggerTest.class.getName() + ".locationPatternNamesTheCallingMethod(LoggerTest.java:"));
    }

    @Test
    public void asyncAppenderIsWrittenByTheDispatcher() throws Exception {
        File file = configure("com.example.async", "DEBUG", "%m%n", true, new Properties());

        Logger2.getLogger("com.example.async.Task").info("later");

        // Polls every 50 ms until the text appears or 20 s pass. The exact comparison afterwards
        // also fails if the line was written twice.
        long end = System.currentTimeMillis() + 20000; // the dispatcher thread may wait long on a loaded machine
        while (!read(file).contains("later") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("later" + System.lineSeparator(), read(file));
    }

    @Test
    public void levelsAndFiltersDecideWhatIsWritten() throws Exception {
        Properties filter = new Properties();
        // The filtered category lets everything through its VERBOSE threshold, then
        // LevelMatchFilter keeps only DEBUG, so info and error are dropped. The quiet category's
        // WARN threshold drops info and keeps error.
        filter.setProperty("appender.$.filter", "com.nd.hy.android.logger.core.filter.LevelMatchFilter");
        filter.setProperty("appender.$.filter.levels", "DEBUG");
        File filtered = configure("com.example.filtered", "VERBOSE", "%p:%m%n", false, filter);
        File quiet = configure("com.example.quiet", "WARN", "%p:%m%n", false, new Properties());

        Logger2 f = Logger2.getLogger("com.example.filtered.A");
        f.info("info");
        f.debug("debug");
        f.log(Level.ERROR, "error");
        Logger2 q = Logger2.getLogger("com.example.quiet.B");
        q.info("info");
        q.log(Level.ERROR, "error");

        String sep = System.lineSeparator();
        assertEquals("DEBUG:debug" + sep, read(filtered));
        assertEquals("ERROR:error" + sep, read(quiet));
    }

    @Test
    public void fileRollsOverWhenFull() throws Exception {
        Properties size = new Properties();
        // With maxSize 10, the 12-character first message already passes the limit. The test
        // expects that line to stay in the named file and "second" to land in the file name plus
        // ".1".
        size.setProperty("appender.$.maxSize", "10");
        File file = configure("com.example.roll", "DEBUG", "%m%n", false, size);

        Logger2 logger = Logger2.getLogger("com.example.roll.C");
        logger.info("0123456789ab");
        logger.info("second");

        assertTrue(read(file).startsWith("0123456789ab"));
        assertEquals("second" + System.lineSeparator(), read(new File(file.getPath() + ".1")));
    }
}
