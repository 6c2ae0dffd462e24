/*
 * Subscribes itself to a Lifecycle and relays each callback, after logging it, to an optional
 * LifecycleTracker. Registration happens in the constructor. When the constructor runs on a
 * background thread, registration is posted to the main looper, so callbacks begin only after the
 * constructor returns.
 */
package com.nd.sdp.android.lifecycle.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.sdp.android.lifecycle.util.Util;

public class LifecycleManager implements LifecycleListener{
    /**
     * 处理有关生命周期改变的管理器
     */
    private LifecycleTracker mTracker;
    private final Context context;
    private final Lifecycle lifecycle;

    @SuppressWarnings("unused")
    private final LifecycleManagerTreeNode treeNode;

    public LifecycleManager(Context context, Lifecycle lifecycle, LifecycleManagerTreeNode treeNode) {
        // Only the application context is stored, so this field never refers to an Activity or
        // another short-lived context.
        this.context = context.getApplicationContext();
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        if (Util.isOnBackgroundThread()){
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            lifecycle.addListener(LifecycleManager.this);
                        }
                    });
        }else {
            // Registering on the calling main thread lets addListener replay the current state
            // immediately, before setTracker can be called, so that replay reaches no tracker.
            lifecycle.addListener(this);
        }
    }

    public LifecycleTracker getTracker() {
        return mTracker;
    }

    public void setTracker(LifecycleTracker mTracker) {
        this.mTracker = mTracker;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.d("LifecycleManager", "onCreate");
        // Without a tracker, each callback is only logged.
        if (mTracker != null){
            mTracker.onCreate(bundle);
        }
    }

    @Override
    public void onStart() {
        Log.d("LifecycleManager", "onStart");
        if (mTracker != null){
            mTracker.onStart();
        }
    }

    @Override
    public void onResume() {
        Log.d("LifecycleManager", "onResume");
        if (mTracker != null){
            mTracker.onResume();
        }
    }

    @Override
    public void onPause() {
        Log.d("LifecycleManager", "onPause");
        if (mTracker != null){
            mTracker.onPause();
        }
    }

    @Override
    public void onStop() {
        Log.d("LifecycleManager", "onStop");
        if (mTracker != null){
            mTracker.onStop();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("LifecycleManager", "onDestroy");
        if (mTracker != null){
            mTracker.onDestroy();
        }
    }
}
