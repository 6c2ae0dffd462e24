/*
 * Fixed-size executor whose workers are all NamedThread instances sharing one name prefix, so each
 * runs at background priority.
 */
package com.nd.hy.android.commons.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 *
 */
public class NamedThreadPool extends ThreadPoolExecutor {

    public NamedThreadPool(int coreThreads, String threadName) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past coreThreads and extra tasks wait in the queue.
        super(coreThreads,
                coreThreads,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(threadName));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;

        public NamedThreadFactory(String name) {
            namePrefix = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new NamedThread(r, namePrefix);
        }
    }
}
