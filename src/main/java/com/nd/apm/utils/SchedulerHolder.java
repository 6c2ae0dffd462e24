/*
 * Lazily creates two shared executors, one single-threaded and one fixed pool of three threads,
 * and wraps each in an RxJava Scheduler. Each scheduler getter calls its executor getter first, so
 * the scheduler and the executor returned separately run tasks on the same threads.
 */
package com.nd.apm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class SchedulerHolder {
    private static Scheduler singleScheduler;
    private static Scheduler multiScheduler;
    private static ExecutorService singleExecutor;
    private static ExecutorService multiExecutor;

    public static Scheduler getSingleScheduler() {
        if (singleScheduler == null) {
            // Called for its side effect of setting singleExecutor, which the next line reads
            // directly.
            getSingleExecutor();
            singleScheduler = Schedulers.from(singleExecutor);
        }
        return singleScheduler;
    }

    public static ExecutorService getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor(new SingleThreadFactory());
        }
        return singleExecutor;
    }

    public static Scheduler getMultiScheduler() {
        if (multiScheduler == null) {
            getMultiExecutor();
            multiScheduler = Schedulers.from(multiExecutor);
        }
        return multiScheduler;
    }

    public static ExecutorService getMultiExecutor() {
        if (multiExecutor == null) {
            // All three pool threads get the same name from MultiThreadFactory.
            multiExecutor = Executors.newFixedThreadPool(3, new MultiThreadFactory());
        }
        return multiExecutor;
    }


    static final class SingleThreadFactory implements ThreadFactory {
        private final String threadName;

        SingleThreadFactory()
        {
            this.threadName = ("pluto-apm-single");
        }

        public Thread newThread(Runnable r)
        {
            // Every thread from this factory gets the same fixed name, so threads cannot be told
            // apart by name.
            return new Thread(r, threadName);
        }
    }

    static final class MultiThreadFactory implements ThreadFactory {
        private final String threadName;

        MultiThreadFactory()
        {
            this.threadName = ("pluto-apm-multi");
        }

        public Thread newThread(Runnable r)
        {
            return new Thread(r, threadName);
        }
    }
}
