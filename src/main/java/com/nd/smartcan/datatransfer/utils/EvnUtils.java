/*
 * Environment checks: whether the SD card can be written, which delegates to Tools, and whether
 * any network connection is currently CONNECTED.
 */
package com.nd.smartcan.datatransfer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;

public final class EvnUtils {

    private static final String TAG = "EvnUtils";

    private EvnUtils() {
    }

    /**
     * 判断SDCARD是否可以写
     * 
     * @return SD卡可写 返回 true, 不可写 返回 false
     */
    public static boolean isSdCanWrite() {
        return Tools.isSDCardExist();
    }

    /**
     * 判断网络是否可用 注意网络可用是指:已经连接才叫可用
     * 
     * @param context
     *                上下文
     * @return true or false
     */
    public static boolean isNetworkAvailable(Context context) {

        // Returns false without querying the system service when no usable context is given.
        if (null == context || null == context.getApplicationContext()) {
            Logger.w(TAG, "null == context || null == context.getApplicationContext()");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (null != info && info.length > 0) {
                // One connected interface is enough. Networks that are only connecting or
                // suspended count as unavailable.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    

}
