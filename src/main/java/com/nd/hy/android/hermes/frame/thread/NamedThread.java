/*
 * Thread that names itself from a prefix plus its id, and drops itself to background priority
 * before running its task.
 */
package com.nd.hy.android.hermes.frame.thread;

import android.text.TextUtils;

public class NamedThread extends Thread {
    public NamedThread(Runnable r, String name) {
        super(r);
        setThreadName(name);
    }

    private void setThreadName(String name) {
        // A null or empty name keeps the default thread name.
        if(!TextUtils.isEmpty(name)){
            setName(name + "-" + getId());
        }
    }

    @Override
    public void run() {
        // Set inside run so the priority applies to this worker thread, not the thread that
        // created it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
