/*
 * Times one database call and queues reports. start stores the label and start time; end compares
 * the elapsed time against DatabaseLoader's threshold and checks the calling thread; error reports
 * a thrown exception. Each report runs as an UploadRunnable on the shared multi executor.
 */
package com.nd.sdp.databasemonitor;

import android.os.Looper;

import com.nd.apm.utils.SchedulerHolder;

/**
 * 数据库访问事件布控类
 * 这个类描述了一次数据库访问事件
 * 获取数据库访问事件各项指标
 */
public class DatabaseTrace {
    private long startMillis;
    /**
     * Null unless set elsewhere in the package; passed through to all three kinds of report.
     */
    String traceId = null;
    private static String SQL_SLOW_NAME = "apm-sql-slow";
    private static String SQL_SLOW_CODE = "apm-sql-slow";
    private static String SQL_EXCEPTION_NAME = "apm-sql-exception";
    private static String SQL_EXCEPTION_CODE = "apm-sql-exception";
    private static String SQL_BLOCK_IN_MAIN_NAME = "apm-sql-block-main";
    private static String SQL_BLOCK_IN_MAIN_CODE = "apm-sql-block-main";
    private static String SQL_BLOCK_IN_MAIN_MSG = "sql operate in main thread";
    String sqlContent;

    public void start(String sqlContent) {
        this.sqlContent = sqlContent;
        startMillis = System.currentTimeMillis();
    }

    public void end(Throwable pThrowable) {
        long endMillis = System.currentTimeMillis();
        // The comparison is strictly greater. With the 500 ms default, 501 ms elapsed is reported
        // as slow and 500 ms is not. If end runs without start, startMillis is 0, the elapsed
        // value is the whole clock time, and the call is reported as slow.
        if (endMillis - startMillis > DatabaseLoader.databaseExecuteLimitMillis) {
            SchedulerHolder.getMultiExecutor().execute(new UploadRunnable(SQL_SLOW_NAME, SQL_SLOW_CODE
                    , "sql operate slow(>" + DatabaseLoader.databaseExecuteLimitMillis + " ms)"
                    , 0, pThrowable, traceId, sqlContent));
        }


        // This check is independent of the slow check, so a slow call on the main thread queues
        // two reports: one at level 0 and one at level 1.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SchedulerHolder.getMultiExecutor().execute(new UploadRunnable(SQL_BLOCK_IN_MAIN_NAME, SQL_BLOCK_IN_MAIN_CODE
                    , SQL_BLOCK_IN_MAIN_MSG, 1, pThrowable, traceId
                    , sqlContent));
        }

    }

    public void error(Throwable pThrowable) {
        // getMessage may return null, in which case the report carries a null error text.
        SchedulerHolder.getMultiExecutor().execute(new UploadRunnable(SQL_EXCEPTION_NAME, SQL_EXCEPTION_CODE
                , pThrowable.getMessage(), 1, pThrowable, traceId
                , sqlContent));
    }

}
