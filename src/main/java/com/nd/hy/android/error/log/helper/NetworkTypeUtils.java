/*
 * Classifies the current connection as wifi, mobile or not connected by asking ConnectivityManager
 * for the state of each network type.
 */
package com.nd.hy.android.error.log.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.hy.android.error.log.model.NetworkType;

public class NetworkTypeUtils {

    public static NetworkType getNetworkType(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile defaults to disconnected because getNetworkInfo returns null for a network type
        // the device does not support.
        NetworkInfo.State mobileState = NetworkInfo.State.DISCONNECTED;
        if(networkInfo != null){
            mobileState = networkInfo.getState();
        }
        // Wifi is checked first, so when both are connected the result is wifi.
        if(wifiState !=null && NetworkInfo.State.CONNECTED==wifiState){
            return NetworkType.TypeWifi;
        }else if(mobileState!=null&&NetworkInfo.State.CONNECTED==mobileState){
            return NetworkType.TypeMobile;
        }else{
            return NetworkType.TypeNotConnect;
        }
    }
}
