/*
 * Background thread that delivers queued asynchronous log tasks. Every 100 ms it drains the shared
 * static queue, calling each task's appenders, and it pauses another 100 ms after every 1024
 * tasks. Any exception, including an interrupt during sleep or an appender failure, ends the
 * thread after the cause is logged. CategoryLogger then starts a new thread on its next
 * asynchronous message.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.appender.Appender;
import com.nd.hy.android.logger.core.internal.InternalLogger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogDispatcher extends Thread {

    private static Queue<AsyncLogTask> queue = new ConcurrentLinkedQueue<>();

    public LogDispatcher() {
        super();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                sleep(100);

                int i = 0;
                AsyncLogTask task;
                while ((task = queue.poll()) != null) {
                    for (Appender appender : task.getAppenders()) {
                        appender.doAppend(task.getMessage());
                    }
                    i++;

                    if (i % 1024 == 0) {
                        sleep(100);
                    }

                }
            }
        } catch (Exception e) {
            InternalLogger.error("Logger thread shutdown. Cause " + e.getMessage(), e);
        }
    }

    public static Queue<AsyncLogTask> getQueue() {
        return queue;
    }

}
