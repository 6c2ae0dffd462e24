package com.nd.smartcan.frame.log;

/** A log output with trace..error levels. */
public interface ILogger {
    void trace(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);
}
