/*
 * Moves work between the Android main thread and a shared background pool. runOnUiThread runs a
 * task inline when already on the main thread; otherwise it posts the task to a main-looper
 * Handler created on first use. runOnSubThread hands the task to a cached thread pool, also
 * created on first use, only when called from the main thread or a thread named "JavaBridge". From
 * any other thread it runs the task inline on the caller.
 */
package com.nd.paysdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 程序内的多线程运行框架
 * <p>Paysdk sdk.
 */
public class ThreadUtils {
    private static volatile ExecutorService mThreadPool;
    private static Thread uiThread;
    private static volatile Handler uiHandler;

    private static boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        // The main looper's thread never changes, so if two threads race to set this field, both
        // store the same value.
        if (null == uiThread) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return currentThread == uiThread;
    }

    private static boolean isMainThreadOrWebThread() {
        Thread currentThread = Thread.currentThread();
        if (null == uiThread) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return currentThread == uiThread || TextUtils.equals("JavaBridge", currentThread.getName());
    }

    private static Handler getUiHandler() {
        if (uiHandler == null) {
            // Double-checked locking on the volatile field ensures only one Handler is ever
            // created, even when several threads call this at once.
            synchronized (ThreadUtils.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    /**
     * Run on ui thread.
     *
     * @param task the task
     */
    public static void runOnUiThread(Runnable task) {
        if (ThreadUtils.isMainThread()) {
            task.run();
        } else {
            getUiHandler().post(task);
        }
    }

    public static void postDelayed(Runnable task, long delay) {
        getUiHandler().postDelayed(task, delay);
    }

    /**
     * Run on sub thread.
     *
     * @param task the task
     */
    public static void runOnSubThread(Runnable task) {
        if (isMainThreadOrWebThread()) {
            if (mThreadPool == null) {
                synchronized (ThreadUtils.class) {
                    if (mThreadPool == null) {
                        mThreadPool = Executors.newCachedThreadPool();
                    }
                }
            }
            mThreadPool.execute(task);
        } else {
            task.run();
        }
    }
}
