/*
 * Tests logging and zipping under a temporary folder. The first test configures a Logger2 category
 * to write through CustomFileDateSizeAppender with a small maxSize, logs two lines, and expects
 * the first file zipped beside a new log holding only the second line. The second test zips a
 * single file with no password into a chosen folder and a whole folder with a password, and checks
 * each archive's encryption and entry names.
 */
package com.nd.hy.androd.cache.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.hy.androd.cache.log.zip.ZipUtils;
import com.nd.hy.android.logger.core.Logger2;
import com.nd.hy.android.logger.core.config.LoggerConfig;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheLogFileTest {

    /**
     * The rule creates a fresh root folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullLogFileIsZippedAndANewOneStarted() throws Exception {
        File dir = tmp.newFolder("cachelog");
        Properties p = new Properties();
        // DEBUG messages of "cache.test" go to the "cachefile" appender, and inherit false keeps
        // them from parent categories.
        p.setProperty("category.cache.test", "DEBUG, cachefile");
        p.setProperty("inherit.cache.test", "false");
        p.setProperty("appender.cachefile", "com.nd.hy.androd.cache.log.appender.CustomFileDateSizeAppender");
        // %d{yyyyMMdd} puts the date in the name, so the rolled zip and the new log share one base
        // name.
        p.setProperty("appender.cachefile.fileName", dir.getPath() + "/cache_%d{yyyyMMdd}.log");
        // With maxSize 10, the 13-character first message plus its line separator already exceeds
        // the limit, so the second debug call rolls the file over.
        p.setProperty("appender.cachefile.maxSize", "10");
        // %m%n writes the bare message plus a line separator, which is what the content assertions
        // compare against.
        p.setProperty("appender.cachefile.pattern", "%m%n");
        // The config must be applied before getLogger so "cache.test" picks up the appender.
        new LoggerConfig(p).apply(Logger2.config);

        Logger2 logger = Logger2.getLogger("cache.test");
        logger.debug("{\"logType\":1}");
        logger.debug("{\"logType\":2}");

        File[] zips = dir.listFiles((d, name) -> name.endsWith(".zip"));
        File[] logs = dir.listFiles((d, name) -> name.endsWith(".log"));
        assertEquals(1, zips.length);
        assertEquals(1, logs.length);
        // The zip and the log differ only in extension.
        assertEquals(logs[0].getName().replace(".log", ".zip"), zips[0].getName());
        assertEquals("{\"logType\":2}" + System.lineSeparator(),
                new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8));
        // java.util.zip reads the plain archive: its single entry is named after the log and holds
        // the first message.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zips[0].toPath()))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(logs[0].getName(), entry.getName());
            assertEquals("{\"logType\":1}" + System.lineSeparator(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void zipWithPasswordIsEncryptedAndWithoutIsPlain() throws Exception {
        File dir = tmp.newFolder("report");
        File log = new File(dir, "report.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("row");
        }

        // With a null password, the three-argument form writes report.zip into the given out
        // folder and returns its path.
        String plain = ZipUtils.zip(log.getPath(), tmp.getRoot().getPath() + "/out/", null);
        // The two-argument form zips the whole folder into a sibling file named after the folder,
        // encrypted with the password.
        String secret = ZipUtils.zip(dir.getPath(), "secret");

        assertEquals(tmp.getRoot().getPath() + "/out/report.zip", plain);
        // getFileHeaders returns a raw list, hence the cast.
        FileHeader plainHeader = (FileHeader) new ZipFile(plain).getFileHeaders().get(0);
        assertFalse(plainHeader.isEncrypted());
        assertEquals(dir.getPath() + ".zip", secret);
        ZipFile secretZip = new ZipFile(secret);
        assertTrue(secretZip.isEncrypted());
        boolean hasLog = false;
        for (Object h : secretZip.getFileHeaders()) {
            // Entries keep the folder as a prefix, so the log is "report/report.log".
            hasLog |= ((FileHeader) h).getFileName().equals("report/report.log");
        }
        assertTrue(hasLog);
    }
}
