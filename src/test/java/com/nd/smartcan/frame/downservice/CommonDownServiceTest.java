package com.nd.smartcan.frame.downservice;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.nd.smartcan.frame.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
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
        ServiceController<CommonDownService> controller = Robolectric.buildService(CommonDownService.class, order);
        controller.create().startCommand(0, 1);

        String taskId = CommonDownServiceHelper.generateTaskId(url, target.getAbsolutePath());
        Intent finish = null;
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
        assertTrue("finish broadcast", finish != null);
        assertEquals("SmartCan download body: chapter notes for the stand-in server.\n",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
