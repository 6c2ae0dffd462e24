/*
 * Receives connectivity broadcasts and passes the result to the shared NetWorkMonitor singleton.
 * It asks the system ConnectivityManager for the active network and logs its state. It then
 * reports either a connected network together with its type, or a disconnection.
 */
package com.nd.smartcan.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.NetWorkMonitor;

/**
 * 网络状态变化监听
 * 网络状态变化后，通知NetWorkMonitor
 */
public final class NetworkChangerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an application context the system service cannot be fetched, so the broadcast is
        // dropped and the monitor hears nothing.
        if((null == context) || (null == context.getApplicationContext())){
            Logger.w("NetworkChangerReceiver", "null == context || null == context.getApplicationContext()");
            return;
        }

        Logger.i("NetworkChangerReceiver", "触发网络变化");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(null != networkInfo){
                Logger.i("NetworkChangerReceiver", "网络连接状态测试 isConnected=" + networkInfo.isConnected()
                        + " isAvailable=" + networkInfo.isAvailable() + " getType="
                        + networkInfo.getType() + " getTypeName=" + networkInfo.getTypeName());
            }else{
                Logger.i("NetworkChangerReceiver", "网络连接状态测试 connectivityManager.getActiveNetworkInfo() is null");
            }

            // The type is stored before networkConnected() is called, so the monitor already holds
            // the new type when it is notified.
            if((networkInfo != null) &&  networkInfo.isConnected()){
                NetWorkMonitor.instance().setCurrentType(networkInfo.getType());
                NetWorkMonitor.instance().networkConnected();
                return;
            }
        }
        // Reached when the manager is null, when there is no active network, or when the active
        // network is not connected.
        NetWorkMonitor.instance().networkDisconnected();
    }
}
