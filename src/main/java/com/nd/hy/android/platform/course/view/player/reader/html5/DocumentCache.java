/*
 * Unzips each local package once per key, however many callers ask. The first load for a key
 * starts an UnzipTask and records its listener, and later loads while that task runs only add
 * their listener. The task's result is posted to the main looper. There FileCryptHelper.encodeFile
 * runs on the key, both map entries are removed, and every listener still reachable is notified.
 */
package com.nd.hy.android.platform.course.view.player.reader.html5;

import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.platform.course.view.player.FileCryptHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentCache implements UnzipTask.UnzipListener {

    private static DocumentCache instance;
    /**
     * Running tasks keyed by zip path. isUnzipping reports a key's presence here, and entries
     * leave only in the main-thread callbacks.
     */
    private static Map<String, UnzipTask> unzipTasks;
    /**
     * Listeners are held weakly so a long unzip does not keep a caller such as an Activity alive.
     * A collected reference is skipped when results are delivered.
     */
    private static Map<String, List<WeakReference<ResourceLoadListener>>> listeners;

    /**
     * Creates the instance and both maps together, so the maps exist only after the first
     * getInstance call.
     */
    public static DocumentCache getInstance() {
        if (instance == null) {
            instance = new DocumentCache();
            unzipTasks = new ConcurrentHashMap<>();
            listeners = new ConcurrentHashMap<>();
        }
        return instance;
    }


    public boolean isUnzipping(String key) {
        return unzipTasks.containsKey(key);
    }

    public void load(String key, ResourceLoadListener listener) {
        if (!isUnzipping(key)) {
            UnzipTask task = new UnzipTask(key, this);
            unzipTasks.put(key, task);
            List list = new ArrayList<>();
            list.add(new WeakReference(listener));
            listeners.put(key, list);
            task.start();
        } else {//正在解压
            // A later caller for the same key joins the running task's list and gets that task's
            // result.
            listeners.get(key).add(new WeakReference(listener));
        }
    }


    @Override
    public void onSuccess(final String key, final String outputDir) {
        // UnzipTask calls back on its worker thread. Posting to the main looper lets listeners
        // touch views and keeps map cleanup on the thread that load is called from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FileCryptHelper.encodeFile(key);
                unzipTasks.remove(key);
                // remove returns the list and clears the key in one step, so a load arriving after
                // this starts a fresh task.
                for (WeakReference<ResourceLoadListener> reference : listeners.remove(key)) {
                    if (reference != null && reference.get() != null) {
                        reference.get().onUnzipSuccess(outputDir);
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(final String key, final Exception throwable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FileCryptHelper.encodeFile(key);
                unzipTasks.remove(key);
                for (WeakReference<ResourceLoadListener> reference : listeners.remove(key)) {
                    if (reference != null && reference.get() != null) {
                        reference.get().onUnzipFailed(throwable);
                    }
                }
            }
        });
    }

}
