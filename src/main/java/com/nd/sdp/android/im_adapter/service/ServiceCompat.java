package com.nd.sdp.android.im_adapter.service;

import android.content.Context;
import android.content.Intent;

import com.nd.sdp.android.im_adapter.util.CommonUtils;

public class ServiceCompat {

    /**
     * 该方法用于启动android 8.0 兼容的service
     * 若无需适配, 则直接采用默认逻辑启动service
     * 若需要适配, 则通过传入Intent中的 component, action, data, extras 参数转发至新建的前台service以启动.
     *
     * @param context Context
     * @param intent Intent
     */
    public static void startService(Context context, Intent intent) {
        // When adaptation is needed, the intent is relayed through a short-lived foreground
        // service instead of a direct startService call.
        if (CommonUtils.needAdapt(context)) {
            // 需要适配时通过前台服务转发
            ForegroundService.start(context, intent);
            return;
        }

        context.startService(intent);
    }
}
