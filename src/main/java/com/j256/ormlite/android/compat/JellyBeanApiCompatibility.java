/*
 * Adds cancellable raw queries. createCancellationHook returns a hook that wraps a
 * CancellationSignal, and rawQuery passes that signal to the query helper, so calling cancel on
 * the hook from another thread can abort the running query. A null hook falls back to the plain
 * query.
 */
package com.j256.ormlite.android.compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

public class JellyBeanApiCompatibility extends BasicApiCompatibility {
  @Override
  public Cursor rawQuery(SQLiteDatabase db, String sql, String[] args, CancellationHook cancellationHook) {
    if (cancellationHook == null) {
      return PlutoSqliteInstrumentation.rawQuery(db, sql, args);
    } else {
      // The hook must come from this class's createCancellationHook, because any other
      // implementation fails this cast with ClassCastException.
      return PlutoSqliteInstrumentation.rawQuery(db, sql, args, ((JellyBeanCancellationHook) cancellationHook).cancellationSignal);
    } 
  }

  @Override
  public CancellationHook createCancellationHook() {
    return new JellyBeanCancellationHook();
  }

  /**
   * Handles asynchronously cancelling queries from the database.
   */
  protected static class JellyBeanCancellationHook implements CancellationHook {

    private final CancellationSignal cancellationSignal;

    public JellyBeanCancellationHook() {
      this.cancellationSignal = new CancellationSignal();
    }

    @Override
    public void cancel() {
      cancellationSignal.cancel();
    }
  }
}
