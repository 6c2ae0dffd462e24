/*
 * Drives the content-service client against one local server shared by the whole class. It uploads
 * a picture, uploads the same file again to get the same dentry without a second stored copy, and
 * downloads by path after binding the download base URL. It also checks that a leftover partial
 * file does not get appended to, and that saving an upload task twice updates its row. The
 * server's stored files persist across tests, so the second test removes what it adds.
 */
package com.nd.smartcan.content.obj;

import android.app.Application;

import com.hy.up91.android.edu.AppChain;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import server.SmartcanRoutes;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Content-service upload (as the Q&A question editor makes it) and download by path. */
@RunWith(RobolectricTestRunner.class)
public class CSClientTest {

    /**
     * Shared by all tests. Its stored file list therefore carries over from one test to the next.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Test
    public void uploadedPictureGetsItsDentryAndDownloadsBackByPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        File picture = new File(app.getFilesDir(), "q1.jpg");
        Files.write(picture.toPath(), "question picture".getBytes(StandardCharsets.UTF_8));
        // Each call hands out a new random UUID as the session.
        IGetSession session = UUID::randomUUID;

        // the arguments CreateQuestionFragment passes: bucket, file, remote path, app id, scope 1
        Dentry dentry = CSClient.uploadSync("uploadlog", picture.getAbsolutePath(),
                "/uploadlog/questions/1/q1.jpg", "bk", 1, null, session);
        assertEquals("/uploadlog/questions/1/q1.jpg", dentry.getPath());
        // Exactly one copy is expected. This holds only if no other test has left files in the
        // shared store.
        assertEquals(1, server.stored(SmartcanRoutes.CS_FILES).size());

        // the same file again is a quick upload by MD5: no second copy
        Dentry again = CSClient.uploadSync("uploadlog", picture.getAbsolutePath(),
                "/uploadlog/questions/1/q1.jpg", "bk", 1, null, session);
        // The second upload returns the existing entry's id instead of storing a new one.
        assertEquals(dentry.getDentryId(), again.getDentryId());
        assertEquals(1, server.stored(SmartcanRoutes.CS_FILES).size());

        // the download base is a global argument the host app binds (nothing in the tree does)
        GlobalHttpConfig.bindArgument("ContentDownBaseUrl", GlobalHttpConfig.getArgument("ContentBaseUrl"));
        File local = CSClient.downloadByPathSync("uploadlog", dentry.getPath(),
                new File(app.getCacheDir(), "cs").getAbsolutePath() + "/", "q1.jpg", 0, null, session);
        assertTrue(local != null && local.exists());
        assertEquals("question picture", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadOverAnInterruptedOneGivesTheFileOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        File picture = new File(app.getFilesDir(), "q3.jpg");
        Files.write(picture.toPath(), "third picture".getBytes(StandardCharsets.UTF_8));
        IGetSession session = UUID::randomUUID;
        Dentry dentry = CSClient.uploadSync("uploadlog", picture.getAbsolutePath(),
                "/uploadlog/questions/1/q3.jpg", "bk", 1, null, session);
        try {
            // an earlier download stopped after 5 bytes; the server sends the whole file again
            String localPath = new File(app.getCacheDir(), "cs3").getAbsolutePath() + "/";
            // File drops the trailing slash, so the leftover is ".../cs3.tmp". It holds the 5
            // bytes "third". If those bytes were kept and the whole file appended, the result
            // would read "thirdthird picture".
            Files.write(new File(new File(localPath).getAbsolutePath() + ".tmp").toPath(),
                    "third".getBytes(StandardCharsets.UTF_8));
            GlobalHttpConfig.bindArgument("ContentDownBaseUrl", GlobalHttpConfig.getArgument("ContentBaseUrl"));
            File local = CSClient.downloadByPathSync("uploadlog", dentry.getPath(), localPath, "q3.jpg", 0, null, session);
            assertEquals("third picture", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Removes this test's entry even on failure. Test order is not fixed, and the first
            // test's count of one would break if it were left in place.
            server.stored(SmartcanRoutes.CS_FILES).removeIf(f -> f.optString("path").equals(dentry.getPath()));
        }
    }

    @Test
    public void anUploadTaskSavedAgainUpdatesItsRow() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        TaskRecord first = new TaskRecord();
        first.setTaskId("task-again");
        first.setTaskType(1);
        first.setStatus(1);
        // The first save creates the row.
        assertTrue(TaskOrmDao.createOrUpdate(first));

        // a fresh record for the same task, as an upload starting again makes it
        TaskRecord again = new TaskRecord();
        again.setTaskId("task-again");
        again.setTaskType(1);
        again.setStatus(2);
        assertTrue(TaskOrmDao.createOrUpdate(again));
        // Looking up the task id with type 1 gives status 2, so the second save replaced the row
        // instead of adding a second one.
        assertEquals(2, TaskOrmDao.queryByTaskId("task-again", 1).getStatus());
    }
}
