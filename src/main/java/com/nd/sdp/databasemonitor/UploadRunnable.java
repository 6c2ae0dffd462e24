/*
 * Runnable that lets DatabaseTrace pass a report to ExceptionReporter off the calling thread; it
 * captures all report fields when constructed.
 */
package com.nd.sdp.databasemonitor;

import com.nd.pluto.apm.extend.strategy.ExceptionReporter;

public class UploadRunnable implements Runnable {
    String moduleName, code, error;
    int level;
    Throwable pThrowable;
    String traceId;
    String sqlContent;

    public UploadRunnable(String moduleName, String code, String error, int level
            , Throwable pThrowable, String traceId, String sqlContent) {
        this.moduleName = moduleName;
        this.code = code;
        this.error = error;
        this.level = level;
        this.pThrowable = pThrowable;
        this.traceId = traceId;
        this.sqlContent = sqlContent;
    }

    @Override
    public void run() {
        // The argument order differs from the constructor's: the throwable comes before the level
        // here.
        ExceptionReporter.reportException(moduleName, code, error, pThrowable, level, traceId);
    }
}
