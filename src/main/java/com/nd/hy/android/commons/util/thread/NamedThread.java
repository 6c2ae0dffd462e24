/*
 * Thread named after a given prefix and its own ID that runs its task at background priority.
 */
package com.nd.hy.android.commons.util.thread;

import android.os.Process;
import android.text.TextUtils;

/**
 * 线程
 *
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable runnable, String threadName) {
        super(runnable);
        setThreadName(threadName);
    }

    private void setThreadName(String threadName) {
        if (!TextUtils.isEmpty(threadName)) {
            // E.g. prefix "io" on thread ID 12 gives "io-12"; an empty prefix keeps the default
            // name.
            setName(threadName + "-" + this.getId());
        }
    }

    @Override
    public void run() {
        // Set inside run so it applies to this new thread, not the creating one.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

}
