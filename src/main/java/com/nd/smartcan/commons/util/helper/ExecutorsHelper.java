/*
 * One instance, created when the class loads, owns two thread pools that live for the whole
 * process; nothing here shuts them down.
 */
package com.nd.smartcan.commons.util.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared thread pools: one for common work, one for network calls. */
public final class ExecutorsHelper {

    private static final ExecutorsHelper INSTANCE = new ExecutorsHelper();

    private final ExecutorService mCommonExecutor = Executors.newCachedThreadPool();
    /**
     * At most four network tasks run at once, and the rest wait in the pool's queue.
     */
    private final ExecutorService mNetworkExecutor = Executors.newFixedThreadPool(4);

    private ExecutorsHelper() {
    }

    public static ExecutorsHelper instance() {
        return INSTANCE;
    }

    public ExecutorService getCommonExecutor() {
        return mCommonExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return mNetworkExecutor;
    }
}
