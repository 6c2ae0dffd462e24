package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.pluto.apm.extend.strategy.UserStrategy;
import com.nd.pluto.apm.extend.strategy.UserStrategyHolder;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 7 (SQLite hooks) and job 11 (annotation service loader): the wrappers run the real
 * database calls and track open cursors, which the crash-report strategy found through the
 * service loader reports until the cursor is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteMonitorTest {

    @Test
    public void wrappedCallsWorkAndOpenCursorsAreReportedUntilClosed() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        PlutoSqliteInstrumentation.execSQL(db, "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
        ContentValues values = new ContentValues();
        values.put("name", "a");
        assertTrue(PlutoSqliteInstrumentation.insert(db, "t", null, values) > 0);

        List<UserStrategy> strategies = new UserStrategyHolder().getStrategies();
        assertEquals(1, strategies.size());
        UserStrategy strategy = strategies.get(0);
        assertEquals("database-cursor", strategy.getName());
        String before = strategy.getReportExtra();

        Cursor cursor = PlutoSqliteInstrumentation.rawQuery(db, "SELECT name FROM t", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("a", cursor.getString(0));
        assertTrue(strategy.getReportExtra().contains("SqliteMonitorTest"));

        PlutoSqliteInstrumentation.cursorClose(cursor);
        assertEquals(before, strategy.getReportExtra());
        db.close();
    }
}
