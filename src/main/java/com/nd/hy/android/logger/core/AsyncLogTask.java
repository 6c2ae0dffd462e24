/*
 * Pairs one log message with the asynchronous appenders that should receive it. CategoryLogger
 * fills it while walking categories, and LogDispatcher calls the appenders in the order they were
 * added. isEmpty lets the logger skip queueing a task with no appenders.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.appender.Appender;

import java.util.LinkedList;
import java.util.List;

public class AsyncLogTask {
    private List<Appender> appenders;

    private LogMessage message;

    public AsyncLogTask(LogMessage message) {
        super();
        this.message = message;
        this.appenders = new LinkedList<>();
    }

    public List<Appender> getAppenders() {
        return appenders;
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public LogMessage getMessage() {
        return message;
    }

    public boolean isEmpty() {
        return appenders.isEmpty();
    }
}
