package com.nd.smartcan.commons.util.exit;

import java.util.ArrayList;
import java.util.List;

/** Runs the clean-up steps registered for app exit. */
public final class ExitManager {

    private static final ExitManager INSTANCE = new ExitManager();

    private final List<Runnable> mTasks = new ArrayList<Runnable>();

    private ExitManager() {
    }

    public static ExitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        if (task != null) {
            mTasks.add(task);
        }
    }

    /** Runs every registered step once and forgets them. */
    public void clear() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<Runnable>(mTasks);
            mTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
