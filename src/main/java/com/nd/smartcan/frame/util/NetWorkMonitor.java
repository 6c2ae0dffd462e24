/*
 * A process-wide singleton that fans connect and disconnect events out to registered listeners and
 * stores the last network type a caller set. The listener list is guarded by the instance lock.
 * Each notify loops over a copy, so a listener may register or unregister during its callback
 * without breaking the loop.
 */
package com.nd.smartcan.frame.util;

import java.util.ArrayList;
import java.util.List;

public final class NetWorkMonitor {

    /**
     * This value stays as the sentinel until setCurrentType is called, and its getter and setter
     * are not synchronized.
     */
    private int mNetType = -100000;
    public static NetWorkMonitor instance() {
        // Double-checked locking, where the volatile field makes the built instance visible to
        // other threads once it is assigned.
        if (mMonitor == null) {
            synchronized (NetWorkMonitor.class) {
                if(mMonitor == null){
                    mMonitor = new NetWorkMonitor();
                }
            }
        }
        return mMonitor;
    }

    private volatile static NetWorkMonitor mMonitor;
    public interface INetWorkStatusChangeListener{
        void onNetWorkChange(boolean connected);
    }

    private List<INetWorkStatusChangeListener> mNetWorkListener = new ArrayList<INetWorkStatusChangeListener>();

    public synchronized void registerNetWorkStatusChangeInform(INetWorkStatusChangeListener inform){
        // Duplicates are not rejected, so registering the same listener twice gives two callbacks
        // per event.
        mNetWorkListener.add(inform);
    }

    public synchronized void unRegisterNetWorkStatusChangeInform(INetWorkStatusChangeListener inform){
        mNetWorkListener.remove(inform);
    }

    public synchronized void networkConnected(){
        for(INetWorkStatusChangeListener listener : new ArrayList<INetWorkStatusChangeListener>(mNetWorkListener)){
            listener.onNetWorkChange(true);
        }
    }

    public synchronized void networkDisconnected(){
        for(INetWorkStatusChangeListener listener : new ArrayList<INetWorkStatusChangeListener>(mNetWorkListener)){
            listener.onNetWorkChange(false);
        }
    }


    public int getCurrentType() {
        return mNetType;
    }

    public void setCurrentType(int mNetType) {
        this.mNetType = mNetType;
    }
}
