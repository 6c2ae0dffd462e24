/*
 * Shared base for the network receivers. It keeps the last posted status, drops repeats, and posts
 * status events to the bus on the main thread.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatusHolder;
import com.torsavio.smartbaseutils.net.network.events.ConnectivityChangedEvent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private final NetworkEventMonitor.BusWrapper busWrapper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is one holder per receiver instance, so a subclass compares only against its own last
     * status.
     */
    protected ConnectivityStatusHolder statusHolder = new ConnectivityStatusHolder();
    protected final Context context;

    public BaseBroadcastReceiver(NetworkEventMonitor.BusWrapper busWrapper, Context context) {
        this.busWrapper = busWrapper;
        this.context = context;
    }

    /**
     * 当前是否是这个状态，若是不更新
     */
    protected boolean isCurrentStatus(ConnectivityStatus status) {
        // Subclasses call this first and return when it is true, so an unchanged status posts
        // nothing.
        return statusHolder.getStatus() == status;
    }

    /**
     * 更新状态
     */
    protected void updateStatus(ConnectivityStatus status) {
        // The status is stored before the event is posted, so a repeat broadcast is dropped even
        // while the post still waits on the main thread.
        statusHolder.setStatus(status);
        postEvent(new ConnectivityChangedEvent(status, context));
    }


    /**
     * 主线程post
     */
    protected void postEvent(Object event) {
        // On the main thread the bus is called directly; otherwise the post is queued to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            busWrapper.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    busWrapper.post(event);
                }
            });
        }
    }
}
