/*
 * Delivers a single stream-finished signal to registered listeners. The first call to complete or
 * error sets a flag, takes a copy of the listeners, empties the list and notifies the copy. Every
 * later call returns at once. The flag is guarded by this object's lock and the list by its own
 * lock.
 */
package com.nd.sdp.networkmonitor.bus;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络事件完成处理类，读取或写入完成均会触发此方法。
 **/

public class NetworkSteamBus {
    private boolean bool;
    private ArrayList<StreamCompleteListener> listeners;

    {
        bool = false;
        listeners = new ArrayList();
    }


    public boolean get() {
        synchronized (this) {
            return bool;
        }
    }

    public void add(StreamCompleteListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void remove(StreamCompleteListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void complete(StreamCompleteEvent completeEvent) {
        if (is()) return;
        for (StreamCompleteListener listener : getAll()) {
            listener.streamComplete(completeEvent);
        }
    }

    public void error(StreamCompleteEvent event) {
        if (is()) return;
        for (StreamCompleteListener listener : getAll()) {
            listener.streamError(event);
        }
    }

    /**
     * Test-and-set under the object lock, so exactly one caller of complete or error sees false
     * and does the notifying. The lock is reentrant, so the nested synchronized get call does not
     * block.
     */
    private boolean is() {
        synchronized (this) {
            boolean result = get();
            if (!result) bool = true;
            return result;
        }
    }

    /**
     * The copy is iterated outside the lock, so a listener may call add or remove while being
     * notified. Because the list is cleared, listeners added after completion are never called.
     */
    private List<StreamCompleteListener> getAll() {
        synchronized (listeners) {
            ArrayList<StreamCompleteListener> clones
                    = new ArrayList(listeners);
            listeners.clear();
            return clones;
        }
    }
}
