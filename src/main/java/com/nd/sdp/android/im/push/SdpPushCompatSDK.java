/*
 * Static entry point that starts and stops the IM push SDK singleton and binds the device and the
 * signed-in user for push delivery. start stores the application context and a complete PushConfig
 * in static fields, then passes the app id, key, IP and port to IMPushSdk. bindDeviceToken
 * remembers the device token. The first call to bindUserID or bindUserIDByToken creates the shared
 * binder from that token, and later token updates go straight to that binder. The instance methods
 * forward tag, subscription and connection calls to IMPushSdk unchanged.
 */
package com.nd.sdp.android.im.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.adhoc.push.PushQoS;
import com.nd.sdp.android.im.push.binder.BaseBinder;
import com.nd.sdp.android.im.push.binder.SdpBinder;
import com.nd.sdp.android.im.push.binder.UcTokenBinder;
import com.nd.sdp.android.im.push.dao.BindByUcTokenResp;
import com.nd.sdp.android.im.push.sdk.IMPushSdk;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;

import java.util.Map;

/**
 * SDP兼容版本(SDK初始化及绑定接口)
 */
public class SdpPushCompatSDK {

    private static final String TAG = "SdpPushCompatSDK";
    private static Context context;
    private static PushConfig config;
    /**
     * Empty until bindDeviceToken receives a non-empty value; a binder created before then is
     * given this empty string.
     */
    private static String deviceToken = "";

    /**
     * Created by the first bind call and kept for the life of the process; its type, SdpBinder or
     * UcTokenBinder, is fixed by whichever bind method runs first.
     */
    private static BaseBinder pushBinder;

    /**
     * 启动SDK，参数不完整时直接返回
     *
     * @param context     上下文实例
     * @param pushConfig 应用级参数
     */
    public static void start(Context context, PushConfig pushConfig) {

        // Checked before the context, so an incomplete config returns silently even when context
        // is null, and the static config and context stay unset.
        if (pushConfig.isEmpty()) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("SdpPushCompatSDK start context is null");
        }

        // Storing the application context keeps this static field from referencing a short-lived
        // component; the SDK start below still receives the caller's context as given.
        SdpPushCompatSDK.context = context.getApplicationContext();
        SdpPushCompatSDK.config = pushConfig;

        Log.v(TAG, "SdpPushCompatSDK.config =" + config.toString());
        IMPushSdk.INSTANCE.start(context, SdpPushCompatSDK.config.getAppid(),
                SdpPushCompatSDK.config.getAppKey(),
                SdpPushCompatSDK.config.getxPushIP(),
                SdpPushCompatSDK.config.getxPushPort());
    }

    /**
     * 添加Push callback
     *
     * @param callback callback
     */
    public static void addIIMPushCallback(IIMPushCallback callback) {
        IMPushSdk.INSTANCE.addIIMPushCallback(callback);
    }

    /**
     * 关闭Push SDK
     */
    public static void stop() {
        IMPushSdk.INSTANCE.stop();
    }

    /**
     * 保存Device token；若已创建绑定器，则立即按该Device id绑定
     *
     * @param deviceToken device id，为空时忽略
     */
    public static void bindDeviceToken(String deviceToken) throws Throwable {
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }

        // Stored even if no binder exists yet, so a later bind call creates its binder with this
        // token.
        SdpPushCompatSDK.deviceToken  = deviceToken;
        if (pushBinder != null) {
            // Once a binder exists, the new token is bound immediately, and any exception from
            // that call reaches the caller.
            pushBinder.bindByDeviceID(deviceToken);
        }
    }

    /**
     * 用户身份鉴权接口，用于用户登录成功后调用，该接口将一个用户Id与当前实例安装的手机唯一绑定
     *
     * @throws Throwable
     */
    public static void bindUserID() throws Throwable {
        if (pushBinder == null) {
            // Reuses an existing binder, even one created by bindUserIDByToken.
            pushBinder = new SdpBinder(deviceToken);
        }

        pushBinder.bind();
    }

    /**
     * 用户身份鉴权接口，用于用户登录成功后调用，该接口将一个用户Id与当前实例安装的手机唯一绑定
     *
     * @throws Throwable
     */
    public static BindByUcTokenResp bindUserIDByToken() throws Throwable {

        if (pushBinder == null) {
            pushBinder = new UcTokenBinder(deviceToken);
        }

        return (BindByUcTokenResp) pushBinder.bind();
    }

    @SuppressWarnings("unused")
    public void addTags(Map<String, String> tags) {
        // Unlike start and the bind methods, this forwarder and the ones after it are instance
        // methods, so they need an instance of this class.
        IMPushSdk.INSTANCE.addTags(tags);
    }

    @SuppressWarnings("unused")
    public void removeTags(String[] keys) {
        IMPushSdk.INSTANCE.removeTags(keys);
    }

    @SuppressWarnings("unused")
    public void removeAllTags() {
        IMPushSdk.INSTANCE.removeAllTags();
    }

    @SuppressWarnings("unused")
    public void subscribe(Map<String, PushQoS> subscriptions) {
        IMPushSdk.INSTANCE.subscribe(subscriptions);
    }

    @SuppressWarnings("unused")
    public void unsubscribeAll() {
        IMPushSdk.INSTANCE.unsubscribeAll();
    }

    @SuppressWarnings("unused")
    public void restartPushSdk() {
        IMPushSdk.INSTANCE.restartPushSdk();
    }

    @SuppressWarnings("unused")
    public boolean isConnected() {
        return IMPushSdk.INSTANCE.isConnected();
    }

    /**
     * 获取本机的device id
     *
     * @return deviceid
     */
    @SuppressWarnings("unused")
    public String getDeviceid() {
        return IMPushSdk.INSTANCE.getDeviceid();
    }

    public static PushConfig getConfig() {
        // Null until start runs with a complete config.
        return config;
    }

    /**
     * 启动时保存的应用上下文
     *
     * @return context
     */
    public static Context getContext() {
        // Null until start runs with a complete config.
        return context;
    }

}
