/*
 * Mutable record of one log event, filled through setters and read by appenders and pattern
 * converters. Nothing is validated, so each field stays null, or 0 for the timestamp, until it is
 * set.
 */
package com.nd.hy.android.logger.core;

import java.util.Date;

/**
 * One log event as the appenders and the pattern converters see it.
 */
public class LogMessage {
    /**
     * Read once when the class is initialized, in epoch milliseconds, which happens at the first
     * use of LogMessage and can be later than process start.
     */
    private static final long STARTUP_TIME = System.currentTimeMillis();

    private Category category;

    private String className;

    /**
     * date and timeStamp are set independently, and nothing keeps them describing the same moment.
     */
    private Date date;

    private Level level;

    private String message;

    private String namespace;

    private String threadName;

    /**
     * A ThrowableInfo can hold just the caller frame with a null throwable, so check getThrowable
     * as well.
     */
    private ThrowableInfo throwableInfo;

    private long timeStamp;

    /**
     * The time this class was loaded, taken as the start of the application.
     */
    public static long getStartupTime() {
        // Every message shares this one value, whatever its own timestamp.
        return STARTUP_TIME;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public ThrowableInfo getThrowableInfo() {
        return throwableInfo;
    }

    public void setThrowableInfo(ThrowableInfo throwableInfo) {
        this.throwableInfo = throwableInfo;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
