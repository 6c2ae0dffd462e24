package com.nd.pluto.apm.extend.strategy;

import com.nd.apm.ApmLogger;

/**
 * Notes of the APM about its own faults: log writes them to the APM log only; report also hands
 * them to the exception senders (ExceptionReporter).
 */
public class StrategyLogger {

    public static void log(String applicationId, int code, String type, Throwable e, int level, String extra) {
        ApmLogger.logVerbose(applicationId + " " + code + " " + type + (extra == null || extra.isEmpty() ? "" : " " + extra)
                + (e != null ? " : " + e.getMessage() : ""));
    }

    public static void report(String applicationId, int code, String type, Throwable e, int level, String extra) {
        log(applicationId, code, type, e, level, extra);
        try {
            ExceptionReporter.reportExceptionWithCode(applicationId, code, type, e, level, extra);
        } catch (Exception ignored) {
            // a sender's failure must not break the monitored request
        }
    }
}
