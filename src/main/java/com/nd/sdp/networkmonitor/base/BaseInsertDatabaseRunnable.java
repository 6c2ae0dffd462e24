/*
 * Raises the calling thread's priority to the maximum and then runs the subclass's doSave there,
 * with the stored Context available to subclasses.
 */
package com.nd.sdp.networkmonitor.base;

import android.content.Context;

public abstract class BaseInsertDatabaseRunnable implements Runnable{
    protected Context context;

    public BaseInsertDatabaseRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        doSave();
    }


    protected abstract void doSave();

}
