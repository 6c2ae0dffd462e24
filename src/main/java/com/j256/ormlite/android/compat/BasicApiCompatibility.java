/*
 * Runs raw SQL through the imported rawQuery helper with no cancellation support:
 * createCancellationHook returns null, and rawQuery ignores any hook passed in.
 */
package com.j256.ormlite.android.compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

public class BasicApiCompatibility implements ApiCompatibility {
	@Override
    public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationHook cancellationHook) {
		return PlutoSqliteInstrumentation.rawQuery(db, sql, selectionArgs);
	}

	@Override
    public CancellationHook createCancellationHook() {
		return null;
	}
}
