/*
 * Starts two downloads through the system download helper, one with a title and one without. It
 * finds their request ids in the shadow DownloadManager, marks one successful and one failed, and
 * sends a completion broadcast for each. After the main looper runs, the listener must have had
 * exactly one finished path ending in the file's name and exactly one failure carrying
 * STATUS_FAILED.
 */
package com.nd.smartcan.core.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/** The system download helper hands a URL to DownloadManager and reports the completion broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    @Test
    public void completionBroadcastReportsFinishedThenFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> finished = new ArrayList<>();
        final List<Integer> failed = new ArrayList<>();
        // The listener only collects what it is told, so the assertions can count the callbacks.
        DownloadHandler handler = DownloadHandler.getInstance(app, new DownloadListener() {
            @Override
            public void onDownloadFinished(String filePath) {
                finished.add(filePath);
            }

            @Override
            public void onDownloadFailed(int status) {
                failed.add(status);
            }
        });
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = extract(manager);

        // Storage is reported as mounted before any task starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        handler.startNewDownloadTask(app, "http://127.0.0.1/files/notes.txt", "Notes");
        handler.startNewDownloadTask(app, "http://127.0.0.1/files/missing.txt", null);
        // Both calls must have enqueued a request, the untitled one included.
        assertEquals(2, shadow.getRequestCount());
        List<Long> ids = new ArrayList<>();
        // Scans ids 0 to 9 upward and keeps the first two that have a request. The lower id is
        // taken as the first enqueued, the notes file.
        for (long id = 0; id < 10 && ids.size() < 2; id++) {
            if (shadow.getRequest(id) != null) {
                ids.add(id);
            }
        }
        long okId = ids.get(0);
        long badId = ids.get(1);
        assertNotNull(shadow.getRequest(okId));
        ((ShadowDownloadManager.ShadowRequest) extract(shadow.getRequest(okId))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ((ShadowDownloadManager.ShadowRequest) extract(shadow.getRequest(badId))).setStatus(DownloadManager.STATUS_FAILED);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, okId));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, badId));
        // The broadcasts are delivered on the main looper, so it must run before the lists are
        // checked.
        shadowOf(app.getMainLooper()).idle();

        assertEquals(1, finished.size());
        // The finished path ends in the URL's file name, "notes.txt".
        assertTrue(finished.get(0), finished.get(0).endsWith("notes.txt"));
        assertEquals(1, failed.size());
        assertEquals(DownloadManager.STATUS_FAILED, (int) failed.get(0));
    }
}
