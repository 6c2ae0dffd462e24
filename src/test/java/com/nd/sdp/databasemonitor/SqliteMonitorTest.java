/*
 * Runs SQL through PlutoSqliteInstrumentation's static wrappers on an in-memory database from the
 * test thread, which under Robolectric is the main thread, so every call counts as a main-thread
 * call. The first strategy from UserStrategyHolder is read before, during and after an open
 * cursor. The exception database is then polled until reports with the apm-sql-block-main logger
 * mention this test class.
 */
package com.nd.sdp.databasemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hy.up91.android.edu.AppChain;
import com.nd.android.exception.ExceptionDatabase;
import com.nd.pluto.apm.extend.strategy.UserStrategy;
import com.nd.pluto.apm.extend.strategy.UserStrategyHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

/**
 * SQLite hooks from the app's start: the wrappers run the real database calls; a call on
 * the main thread is reported through the APM's exception sender to the app's exception reporter
 * (both set up by the start), and an open cursor shows in the crash report's database strategy
 * until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteMonitorTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void mainThreadCallIsReportedAndOpenCursorsAreTracked() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // A null path creates an in-memory database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        PlutoSqliteInstrumentation.execSQL(db, "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
        ContentValues values = new ContentValues();
        values.put("name", "a");
        // insert returns the new row id, or -1 on failure, so a value above zero shows the row
        // went in.
        assertTrue(PlutoSqliteInstrumentation.insert(db, "t", null, values) > 0);

        List<UserStrategy> strategies = new UserStrategyHolder().getStrategies();
        assertEquals("database-cursor", strategies.get(0).getName());
        // The report extra with no cursor open, used as the baseline after close.
        String before = strategies.get(0).getReportExtra();
        Cursor cursor = PlutoSqliteInstrumentation.rawQuery(db, "SELECT name FROM t", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("a", cursor.getString(0));
        // While the cursor is open, the extra includes the stack that opened it, which names this
        // test class.
        assertTrue(strategies.get(0).getReportExtra().contains("SqliteMonitorTest"));
        PlutoSqliteInstrumentation.cursorClose(cursor);
        // Closing through the wrapper must drop the cursor from the report and restore the
        // baseline text exactly.
        assertEquals(before, strategies.get(0).getReportExtra());
        db.close();

        ExceptionDatabase reports = ExceptionDatabase.getInstance(RuntimeEnvironment.getApplication());
        String stored = "";
        // Reports are stored asynchronously, so the table is read up to 600 times at 50 ms
        // intervals, about 30 seconds, stopping early once the class name appears.
        for (int i = 0; i < 600 && !stored.contains("SqliteMonitorTest"); i++) {
            Thread.sleep(50);
            stored = stored(reports);
        }
        assertTrue(stored, stored.contains("apm-sql-block-main sql operate in main thread"));
        assertFalse(stored.isEmpty());
    }

    private static String stored(ExceptionDatabase db) {
        StringBuilder rows = new StringBuilder();
        // Each row becomes error_code, message and error_stack, separated by spaces, one row per
        // line.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select error_code, message, error_stack from table_report_exception where logger = 'apm-sql-block-main'", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                        .append(c.getString(2)).append('\n');
            }
        }
        return rows.toString();
    }
}
