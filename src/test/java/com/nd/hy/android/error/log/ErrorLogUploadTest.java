/*
 * Exercises the error-log uploader against the server started by StandInServer.start, whose
 * "errorlog.uploads" list records each received body. setUp clears that list, re-initialises
 * ActiveAndroid, builds a live Activity and makes the io scheduler immediate. uploaderWith
 * installs an ErrorLogConfig aimed at the server with a chosen upload strategy and starts the
 * uploader's monitors. Tests hand a video-not-found message to uploadErrorAsync, wait with
 * awaitUploads, and check the received JSON sections and what is left in the UploadErrorMessage
 * table.
 */
package com.nd.hy.android.error.log;

import android.app.Activity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.error.log.config.ErrorLogConfig;
import com.nd.hy.android.error.log.handler.ErrorUploader;
import com.nd.hy.android.error.log.helper.HttpUploader;
import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorType;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.error.log.model.UploadTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Error messages collected, stored and uploaded to the configured collector. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogUploadTest {

    private StandInServer server;
    private Activity activity;
    private List<JSONObject> uploads;

    @Before
    public void setUp() {
        server = StandInServer.start();
        uploads = server.stored("errorlog.uploads");
        // uploads is the server's own live list, so clearing it makes every count in a test start
        // at zero.
        uploads.clear();
        // Disposing before initialize lets ActiveAndroid bind to this test's application.
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the uploader saves, uploads and deletes on the io scheduler: run it in place, so each step is done when it returns
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    /**
     * The config is read from JSON by Jackson, so the keys must match ErrorLogConfig's mapping.
     * Strategy 0 uploads at once, and strategy 1 holds errors until the daily check allows an
     * upload.
     */
    private ErrorUploader uploaderWith(int strategy) throws Exception {
        ErrorLogManager.getInstance().setConfig(new ObjectMapper().readValue("{\"uploadUrl\":\""
                + server.url() + "/v1/errorlog/upload\",\"uploadStrategy\":" + strategy
                + ",\"clientId\":\"client-7\",\"appId\":\"u-1\",\"appSecret\":\"user\"}", ErrorLogConfig.class));
        ErrorUploader uploader = new ErrorUploader();
        uploader.startActivityMonitors(activity);
        uploader.startMonitors(activity);
        return uploader;
    }

    /**
     * The id appears both as the resource id and in the .mp4 request and resource URLs, so a test
     * can find the id in the uploaded r section.
     */
    private static UploadErrorMessage videoNotFound(String id) {
        return UploadErrorMessage.builder()
                .setErrorMessage(MessageFactory.createErrorMessage(null, ErrorType.RESOURCE_NOT_FOUND, "404"))
                .setResourceMessage(MessageFactory.createResourceMessage(ResourceType.VIDEO, "lesson", id,
                        "http://cdn.invalid/v/" + id + ".mp4"))
                .setRequestMessage(MessageFactory.createRequestMessage("GET /v/" + id + ".mp4", "", "", ""))
                .build();
    }

    /**
     * Waits at most 100 × 50 ms = 5 s and returns quietly; the following assertEquals reports a
     * short count.
     */
    private void awaitUploads(int count) throws InterruptedException {
        for (int i = 0; i < 100 && uploads.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void theStartHandsTheConfigAndAnErrorGoesToTheLogHost() throws Exception {
        // AppChain.initServicesAndAccount installs the config itself: its upload URL is
        // AppConfig.logHost plus the upload path, and its clientId is AppConfig.appId as a string.
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        assertEquals(AppConfig.logHost + "/v1/errorlog/upload", ErrorLogManager.getInstance().getConfig().getUploadUrl());
        ErrorUploader uploader = new ErrorUploader();
        uploader.startActivityMonitors(activity);

        uploader.uploadErrorAsync(activity, videoNotFound("v0"));
        awaitUploads(1);

        assertEquals(1, uploads.size());
        assertEquals(String.valueOf(AppConfig.appId), uploads.get(0).getJSONObject("a").getString("clientId"));
        assertEquals("v0", uploads.get(0).getJSONObject("r").getString("resId"));
    }

    @Test
    public void errorIsCollectedStoredAndUploaded() throws Exception {
        ErrorUploader uploader = uploaderWith(0);

        uploader.uploadErrorAsync(activity, videoNotFound("v1"));
        awaitUploads(1);

        assertEquals(1, uploads.size());
        JSONObject sent = uploads.get(0);
        // The e section carries the error's type code and the configured appId as u, r carries the
        // resource, and a carries the client id. The d and s sections only need to be present.
        assertEquals(1001, sent.getJSONObject("e").getInt("t"));
        assertEquals("u-1", sent.getJSONObject("e").getString("u"));
        assertEquals("mp4", sent.getJSONObject("r").getString("format"));
        assertEquals("client-7", sent.getJSONObject("a").getString("clientId"));
        assertTrue(sent.has("d") && sent.has("s"));
        // After a successful upload the stored message is deleted, leaving the table empty.
        assertEquals(0, new Select().from(UploadErrorMessage.class).execute().size());
    }

    @Test
    public void dailyStrategyKeepsErrorsUntilADayHasPassed() throws Exception {
        ErrorUploader uploader = uploaderWith(1);
        UploadTime last = new UploadTime();
        // A last upload one minute ago keeps the daily strategy from sending, so the new error is
        // only stored.
        last.lastUploadTime = System.currentTimeMillis() - 60_000;
        last.save();

        uploader.uploadErrorAsync(activity, videoNotFound("v2"));
        assertEquals(0, uploads.size());
        assertEquals(1, new Select().from(UploadErrorMessage.class).execute().size());

        // Two days back passes the daily check, so both the stored v2 and the new v3 are sent,
        // giving 2 uploads.
        last.lastUploadTime = System.currentTimeMillis() - 2 * 86_400_000L;
        last.save();
        uploader.uploadErrorAsync(activity, videoNotFound("v3"));
        awaitUploads(2);
        assertEquals(2, uploads.size());
    }

    @Test
    public void gzipFlagCompressesOnlyThatUpload() throws Exception {
        String url = server.url() + "/v1/errorlog/upload";

        // HttpUploader.upload is called directly and is checked without waiting. The server
        // records whether each body arrived compressed in _gzip and still decodes the compressed
        // JSON, so n is readable.
        HttpUploader.getInstance().upload(url, "{\"n\":1}", true);
        HttpUploader.getInstance().upload(url, "{\"n\":2}", false);

        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0).getBoolean("_gzip"));
        assertEquals(1, uploads.get(0).getInt("n"));
        assertFalse(uploads.get(1).getBoolean("_gzip"));
    }
}
