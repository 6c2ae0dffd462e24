/*
 * Wires the data layer to the app. init stores the application context, hands the Application to
 * DataLayerManager, and registers a NetWorkMonitor listener and a connectivity broadcast receiver.
 * When the monitor reports a connection, the listener calls WorkerThread.appToForeground. release
 * unregisters only the receiver, and the monitor listener stays registered.
 */
package com.nd.smartcan.frame.util;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nd.smartcan.datalayer.interfaces.IMember;
import com.nd.smartcan.datalayer.manager.DataLayerManager;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.datalayer.tools.WorkerThread;
import com.nd.smartcan.frame.receiver.NetworkChangerReceiver;

public final class DataLayerAdapter {
    private static Context mContext;
    /**
     * Created once when the class loads, so init registers and release unregisters the same
     * receiver instance.
     */
    private static NetworkChangerReceiver mNetworkChangerReceiver = new NetworkChangerReceiver();
    private static NetWorkChangeListener mNetWorkChangeListener;

    private DataLayerAdapter() {

    }

    /**
     * DataLayer设置上下文和网络变化监听器
     * @param application application上下文
     */
    public static void init(Application application) {
        mContext = application.getApplicationContext();
        DataLayerManager.setApp(application);

        mNetWorkChangeListener = new NetWorkChangeListener();
        NetWorkMonitor.instance().registerNetWorkStatusChangeInform(mNetWorkChangeListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so the receiver stays active until release is
        // called.
        mContext.registerReceiver(mNetworkChangerReceiver, filter);
    }

    public static void release(){
        // Calling release before init does nothing, because mContext is still null.
        if(mContext != null && mNetworkChangerReceiver != null){
            mContext.unregisterReceiver(mNetworkChangerReceiver);
        }
    }

    /**
     * 设置数据层用户信息的实现
     * @param member 用户信息接口
     */
    public static void setMember(final IMember member) {
        MemberWrapper.instance().setImplement(member);
    }

    public static final class NetWorkChangeListener implements NetWorkMonitor.INetWorkStatusChangeListener{

        @Override
        public void onNetWorkChange(boolean connected) {
            // Disconnect events are ignored, and only a reconnect triggers the call.
            if(connected){
                WorkerThread.appToForeground();
            }
        }
    }

}
