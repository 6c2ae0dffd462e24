/*
 * A singleton that holds one cached thread pool; submit hands a Runnable to it and returns the
 * Future for that task.
 */
package com.nd.smartcan.commons.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The framework's background pool. */
public final class MafThreadManager {

    private static final MafThreadManager INSTANCE = new MafThreadManager();

    /**
     * A cached pool makes new threads as needed, reuses idle ones and has no upper bound on thread
     * count.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private MafThreadManager() {
    }

    public static MafThreadManager instance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }
}
