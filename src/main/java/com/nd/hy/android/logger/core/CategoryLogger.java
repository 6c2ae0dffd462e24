/*
 * Logger bound to one category and namespace. It drops messages below the category's level and
 * builds a LogMessage with caller and thread details. It delivers the message to appenders found
 * by walking from the category up through its parents for as long as each one inherits.
 * Synchronous appenders run on the calling thread. Asynchronous appenders share one AsyncLogTask,
 * queued for a shared LogDispatcher thread.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.appender.Appender;

import java.util.Date;

@SuppressWarnings("SynchronizeOnNonFinalField")
public class CategoryLogger extends Logger2 {
    /**
     * It is created but not started at class load, so the first asynchronous dispatch finds it not
     * alive and starts a fresh thread.
     */
    private static volatile LogDispatcher dispatcher = new LogDispatcher();

    private Category category;

    private String namespace;

    private static Object lock = new Object();

    public CategoryLogger(Category category, String namespace) {
        super();
        this.category = category;
        this.namespace = namespace;
    }

    @Override
    public void log(Level level, Object objMsg, Throwable throwable) {
        if (category.getLevel().compare(level) > 0) {
            return;
        }

        // When called through info or debug, frame 3 skips this method, the two-argument log and
        // info/debug, which leaves the caller's frame; when a throwable is given, frame 1 of its
        // own trace is used instead.
        StackTraceElement stack = throwable == null ? new Throwable().getStackTrace()[3] : throwable.getStackTrace()[1];
        ThrowableInfo throwableInfo = new ThrowableInfo(stack, throwable);
        LogMessage message = buildMessage(level, objMsg == null ? "null" : objMsg.toString(), throwableInfo);

        dispatch(message);
    }

    private void dispatch(LogMessage message) {
        Category c = category;
        AsyncLogTask task = null;
        while (c != null) {
            // Reads the already-resolved map, so a category whose resolveAppenders never ran adds
            // nothing; an appender attached at two levels receives the message twice.
            for (Appender appender : c.getAppenders().values()) {
                if (appender.isAsync()) {
                    if (task == null) {
                        task = new AsyncLogTask(message);
                    }
                    task.addAppender(appender);
                    continue;
                }

                appender.doAppend(message);
            }

            if (c.isInherit()) {
                c = c.getParent();
            } else {
                break;
            }
        }

        if (task == null || task.isEmpty()) {
            return;
        }

        // The check is repeated under the lock so that concurrent callers start at most one
        // replacement; because the queue is static, tasks offered while the thread was down are
        // still drained.
        if (dispatcher == null || !dispatcher.isAlive()) {
            synchronized (lock) {
                if (dispatcher == null || !dispatcher.isAlive()) {
                    dispatcher = new LogDispatcher();
                    dispatcher.start();
                }
            }
        }
        LogDispatcher.getQueue().offer(task);
    }

    private LogMessage buildMessage(Level level, String message, ThrowableInfo throwableInfo) {
        LogMessage logMessage = new LogMessage();
        logMessage.setCategory(category);
        logMessage.setClassName(throwableInfo.getCallerClass());
        logMessage.setDate(new Date());
        logMessage.setLevel(level);
        logMessage.setMessage(message);
        logMessage.setNamespace(namespace);
        logMessage.setThreadName(Thread.currentThread().getName());
        logMessage.setThrowableInfo(throwableInfo);
        logMessage.setTimeStamp(System.currentTimeMillis());

        return logMessage;
    }

}
