/*
 * Tests the download path two ways. The first starts CommonDownService with a create order naming
 * a test-server URL, a target file and permission to download off Wi-Fi. It then keeps idling the
 * main looper and scanning sent broadcasts for one whose action is the task id and whose status is
 * FINISH, and compares the file contents. The second calls DefaultDataProcessorForDownFile
 * directly with a listener that serves an in-memory body and reports a pause from its second
 * check. It expects a null result and the existing file left unchanged.
 */
package com.nd.smartcan.frame.downservice;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.DefaultDataProcessorForDownFile;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common download service downloads through the data-transfer engine and broadcasts the result. */
@RunWith(RobolectricTestRunner.class)
public class CommonDownServiceTest {

    @Test
    public void createOrderDownloadsFileAndBroadcastsFinish() throws Exception {
        // the device has writable external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        new AppDelegate(app, false);
        String url = server.url() + "/v1/smartcan/files/notes.txt";
        File target = new File(app.getFilesDir(), "notes.txt");

        Intent order = new Intent(app, CommonDownService.class)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_ORDER_CODE, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_CREATE)
                .putExtra(CommonDownServiceConstant.KEY_DOWN_URL, url)
                .putExtra(CommonDownServiceConstant.KEY_LOCAL_FILE_PATH, target.getAbsolutePath())
                .putExtra(CommonDownServiceConstant.KEY_IS_DOWN_IN_NOT_WIFI, true);
        // The order intent goes to the service; create() must run before startCommand(0, 1), which
        // delivers it with flags 0 and start id 1.
        ServiceController<CommonDownService> controller = Robolectric.buildService(CommonDownService.class, order);
        controller.create().startCommand(0, 1);

        // The service uses the task id as the broadcast action, so generating it from the same URL
        // and path gives the action to match.
        String taskId = CommonDownServiceHelper.generateTaskId(url, target.getAbsolutePath());
        Intent finish = null;
        // Up to 1200 rounds of 25 ms (about 30 seconds); each round idles the main looper, rescans
        // every broadcast sent so far, then sleeps so background work can progress.
        for (int i = 0; i < 1200 && finish == null; i++) {
            shadowOf(app.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (taskId.equals(sent.getAction()) && CommonDownServiceConstant.DOWNLOAD_STATUS.FINISH
                        .equals(sent.getSerializableExtra(CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS))) {
                    finish = sent;
                }
            }
            Thread.sleep(25);
        }
        // A null finish means no FINISH broadcast arrived within the time bound.
        assertTrue("finish broadcast", finish != null);
        // The target must hold exactly the body the server serves for notes.txt.
        assertEquals("SmartCan download body: chapter notes for the stand-in server.\n",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pausedRedownloadKeepsTheFileAlreadyOnDisk() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.txt");
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // 8 is the byte length of "new body", given as the stream's content length.
        final ContentLengthInputStream body = new ContentLengthInputStream(
                new ByteArrayInputStream("new body".getBytes(StandardCharsets.UTF_8)), 8);
        // not paused at the start, paused once the copy has begun
        IDataProcessListenerForAdapter listener = new IDataProcessListenerForAdapter() {
            // Counts isPause calls: the first makes it 1, and 1 > 1 is false; the second makes it
            // 2 and returns true, and every later call stays true.
            int pauseChecks;
            @Override public void onNotifyProgress(long progress, long total) { }
            // The downloader ignores its arguments and returns the same in-memory stream, so no
            // network is used.
            @Override public IFileDownloader getDecodeFile() { return (u, extra, h) -> body; }
            @Override public IFileUpLoader getEnCodeFile() { return null; }
            @Override public boolean isStop() { return false; }
            @Override public boolean isPause() { return ++pauseChecks > 1; }
        };

        // A paused run is expected to return null.
        assertNull(new DefaultDataProcessorForDownFile().processData(
                "http://host/kept.txt", target.getAbsolutePath(), listener, null, null, null));
        // The old content must survive the paused redownload rather than be replaced by part of
        // the new body.
        assertEquals("old", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
