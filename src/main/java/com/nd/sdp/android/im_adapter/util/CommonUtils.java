/*
 * Decides whether Android O handling applies: both the running device SDK and the app's declared
 * target SDK must be at least O.
 */
package com.nd.sdp.android.im_adapter.util;

import android.content.Context;
import android.os.Build;

/**
 * 通用的一些工具类
 */
public class CommonUtils {

    /**
     * 是否需要做Android O上的适配
     */
    public static boolean needAdapt(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
