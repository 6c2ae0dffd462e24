/*
 * Tracks whether the device is on Wi-Fi, mobile data or offline, and tells registered listeners
 * after each recheck. init stores the application context, takes a first reading, registers
 * NetStateReceiver for connectivity broadcasts and creates the listener list. Every broadcast
 * calls refreshNetState, which rewrites the shared static currentState and notifies listeners.
 * unregister undoes the registration and drops all listeners, so listeners must be added after
 * init and added again after a later init.
 */
package com.nd.hy.android.commons.util.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.hy.android.commons.util.ExceptionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态管理器
 */
public class NetStateManager {

    public static String tag;

    /**
     * 网络连接状态
     */
    public enum NetState {
        /**
         * 移动网络
         */
        MOBILE,
        /**
         * WIFI
         */
        WIFY,
        /**
         * 没有网络
         */
        NOWAY
    }

    private static NetStateReceiver receiver;
    private static Context appContext;
    /**
     * 当前网络状态
     */
    public static NetState currentState = NetState.NOWAY;
    /**
     * 网络状态监听
     */
    private static List<NetStateListener> listeners;

    /**
     * 注册广播监听网络状态,此方法调用后必须在程序退出时调用unregister来释放资源
     * @param context
     */
    public static void init(Context context) {
        // Kept so checkNetworkAvailable can refresh later without a caller context; it is only set
        // here, so the refreshing checks need init to have run first.
        appContext = context.getApplicationContext();
        currentState = NetState.NOWAY;
        // Runs before the listener list is created below, so this first reading notifies nobody.
        refreshNetState(context);
        receiver = null;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetStateReceiver();
        context.registerReceiver(receiver, intentFilter);
        // Replaces any earlier list, so listeners added before a repeated init are lost, and
        // addListener before the first init is ignored.
        listeners = new ArrayList<NetStateListener>();
    }

    /**
     * 取消广播注册
     * @param context
     */
    public static void unregister(Context context) {
        if(receiver != null) {
            context.unregisterReceiver(receiver);
            currentState = NetState.NOWAY;
            receiver = null;
            listeners = null;
        }
    }

    /**
     * 判断网络是否可用
     * @return 是否可用
     */
    public static boolean isNetworkAvailable() {
        return checkNetworkAvailable(true);
    }

    /**
     * 判断网络是否可用
     * @param refreshState 之前需要重新刷新网络状态
     * @return 是否可用
     */
    public static boolean checkNetworkAvailable(boolean refreshState) {
        if(refreshState) {
            refreshNetState(appContext);
        }
        // With refreshState false this reads the cached value from the last broadcast or check.
        return !(currentState == NetState.NOWAY);
    }

    /**
     * 检查当前的网络状态
     * @param context
     * @return 返回网络状态码
     */
    protected static NetState refreshNetState(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        // No active network means offline; a Wi-Fi type gives WIFY, and every other connected
        // type, not just cellular, is reported as MOBILE.
        if(netInfo != null) {
            if(isWifi(netInfo.getType(), netInfo.getSubtype())) {
                currentState = NetState.WIFY;
            }
            else {
                currentState = NetState.MOBILE;
            }
        }
        else {
            currentState = NetState.NOWAY;
        }
        ExceptionLogger.log("net state: %s", currentState.toString());

        // Listeners hear about every refresh, including ones where the state did not change.
        notifyListeners();
        return currentState;
    }

    private static void notifyListeners() {
        if(listeners != null && listeners.size() > 0) {
            // A copy of the list is iterated, so a callback may add or remove listeners; those
            // changes take effect from the next notification.
            for(NetStateListener listener : new ArrayList<NetStateListener>(listeners)) {
                listener.onNetStateChanged(currentState);
            }
        }
    }

    public static void addListener(NetStateListener listener) {
        if(listeners != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetStateListener listener) {
        if(listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 判断WIFI网络状态是否可用
     * @param type
     * @param subType
     * @return
     */
    protected static boolean isWifi(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            System.out.println("CONNECTED VIA WIFI");
            return true;
        }
        else {
            return false;
        }
    }


}
