/*
 * Abstract base for binders that tie a device ID to the push server, holding the current device ID
 * and a shared precondition check. Subclasses call checkConfig before any request; it returns an
 * error message, or null when both the device ID and the configured app ID are present.
 */
package com.nd.sdp.android.im.push.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.sdp.android.im.push.SdpPushCompatSDK;

public abstract class BaseBinder<BIND, UNBIND> {

    protected final String TAG = "BaseBinder";

    private String currentDeviceID;

   public BaseBinder(String currentDeviceID) {
        this.currentDeviceID = currentDeviceID;
    }

    @Nullable
    protected String checkConfig(@NonNull String currentDeviceID) {
        if (TextUtils.isEmpty(currentDeviceID)) {
            return "currentDeviceID token is not ready";
        } else {
            this.currentDeviceID = currentDeviceID;
        }

        if (TextUtils.isEmpty(SdpPushCompatSDK.getConfig().getAppid())) {
            return "appId is null";
        }
        return null;
    }

    public synchronized void setCurrentDeviceID(@NonNull String currentDeviceID) {
        this.currentDeviceID = currentDeviceID;
    }

    public String getCurrentDeviceID() {
        return currentDeviceID;
    }


    public abstract String name();

    /**
     * Both subclasses here ignore objs and bind the stored device ID.
     */
    public abstract BIND bind(final  String... objs) throws Throwable;

    public abstract BIND bindByDeviceID(String deviceID) throws Throwable;

    public abstract UNBIND unbind() throws Throwable;
}
