package com.nd.android.exception;

import android.database.Cursor;

import com.hy.up91.android.edu.AppChain;
import com.nd.android.exception.report.FatalDbReport;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.frame.Loopers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A server error seen by the app's network client after the start is kept for the exception upload. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReportTest {

    @Test
    public void serverErrorAfterTheStartIsStored() throws Exception {
        StandInServer server = StandInServer.start();
        server.route("GET", "/v1/broken", (call, srv) -> StandInServer.Reply.json(500,
                new JSONObject().put("code", "SERVER/BROKEN").put("message", "broken")));
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // the start's upload (on a pool thread) takes the stored rows and then deletes them: it is over before the error comes
        Loopers.idleUntil(() -> ExceptionReporter2.lastUploadTime != 0);

        try (Response response = AssistNetwork.getInstance().getHttpClient()
                .newCall(new Request.Builder().url(server.url() + "/v1/broken").build()).execute()) {
            assertEquals(500, response.code());
        }

        ExceptionDatabase db = ExceptionDatabase.getInstance(RuntimeEnvironment.getApplication());
        String stored = "";
        for (int i = 0; i < 600 && !stored.contains("REQ_ERR_500"); i++) {
            Thread.sleep(50);
            stored = stored(db);
        }
        assertTrue(stored, stored.contains("beikao-android-log REQ_ERR_500 {\"code\":\"SERVER\\/BROKEN\""));
    }

    /** An exception that a former run stored goes to the log collector when the app starts. */
    @Test
    public void exceptionOfAFormerRunIsUploadedByTheStart() throws Exception {
        StandInServer server = StandInServer.start();
        startWithItsUploadOver();
        ExceptionDatabase db = ExceptionDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().execSQL("insert into table_report_exception values(null, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"t1", "REQ_ERR_500", "stack", null, "ERROR", "beikao-android-log", "former run",
                        System.currentTimeMillis()});
        int uploads = server.stored("exception_logs").size();

        ExceptionReporter2.lastUploadTime = 0; // a new process: the last upload time is kept in memory only
        // the start's upload step, as BeikaoPlatformHelper.start runs it
        ExceptionUploader.initialize(MafThreadManager.instance()::submit);
        // uploaded rows leave the table once the collector took them
        Loopers.idleUntil(() -> stored(db).isEmpty());
        JSONObject upload = server.stored("exception_logs").get(uploads);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), upload.getString("app_id"));
        assertEquals("gzip", upload.getString("entries_encoding"));
    }

    /** A row that no longer fits in the upload's size limit stays stored for the next upload. */
    @Test
    public void rowPastTheSizeLimitStaysForTheNextUpload() throws Exception {
        StandInServer.start();
        startWithItsUploadOver();
        ExceptionDatabase db = ExceptionDatabase.getInstance(RuntimeEnvironment.getApplication());
        storeTwoRowsPastTheLimit(db, "REQ_ERR_500", "ERROR");

        ExceptionReporter2.lastUploadTime = 0;
        ExceptionUploader.initialize(MafThreadManager.instance()::submit); // as above
        Loopers.idleUntil(() -> ExceptionReporter2.lastUploadTime != 0);
        String stored = stored(db);
        db.getWritableDatabase().execSQL("delete from table_report_exception"); // the other cases start without it
        assertTrue(stored, !stored.contains(" first\n") && stored.contains(" second\n"));
    }

    /** The same for the upload of fatal rows alone. */
    @Test
    public void fatalRowPastTheSizeLimitStaysForTheNextUpload() throws Exception {
        StandInServer.start();
        ExceptionReporter2.lastUploadTime = System.currentTimeMillis(); // the start's upload waits its five minutes
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        ExceptionDatabase db = ExceptionDatabase.getInstance(RuntimeEnvironment.getApplication());
        storeTwoRowsPastTheLimit(db, "CRASH", ExcLevel.FATAL.toString());

        new FatalDbReport(RuntimeEnvironment.getApplication(), ExceptionReporter2.getHost(), null).uploadNow();
        String stored = stored(db);
        db.getWritableDatabase().execSQL("delete from table_report_exception"); // the other cases start without it
        assertTrue(stored, !stored.contains(" first\n") && stored.contains(" second\n"));
    }

    /** Runs the app's start and waits out an upload it began, which may have read the table before a case's rows. */
    private static void startWithItsUploadOver() throws InterruptedException {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Loopers.idleUntil(() -> ReflectionHelpers.getStaticField(ExceptionReporter2.class, "currentUploadTask") == null);
    }

    /** Stores rows "first" and "second", which pass the upload's 80000 bytes together. */
    private static void storeTwoRowsPastTheLimit(ExceptionDatabase db, String errorType, String level) {
        String stack = new String(new char[50000]).replace('\0', 's');
        for (String message : new String[]{"first", "second"}) {
            db.getWritableDatabase().execSQL("insert into table_report_exception values(null, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"t1", errorType, stack, null, level, "beikao-android-log", message,
                            System.currentTimeMillis()});
        }
    }

    private static String stored(ExceptionDatabase db) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select logger, error_code, message from table_report_exception", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                        .append(c.getString(2)).append('\n');
            }
        }
        return rows.toString();
    }
}
