/*
 * Binds the device ID synchronously through the token endpoint and returns the server's response
 * to the caller. bind uses the stored ID and bindByDeviceID uses the given one, both through
 * bindUserIDByToken. unbind only returns a new Object.
 */
package com.nd.sdp.android.im.push.binder;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.sdp.android.im.push.dao.BindByUcTokenDao;
import com.nd.sdp.android.im.push.dao.BindByUcTokenReq;
import com.nd.sdp.android.im.push.dao.BindByUcTokenResp;
import com.nd.sdp.hyacinthpush.utils.Logger;

public class UcTokenBinder extends BaseBinder<BindByUcTokenResp, Object> {

    public UcTokenBinder(String deviceID) {
        super(deviceID);
    }

    @Override
    public BindByUcTokenResp bindByDeviceID(String deviceID) throws Throwable {
       return  bindUserIDByToken(deviceID);

    }

    @Override
    public BindByUcTokenResp bind(String... objs) throws Throwable {
        return bindUserIDByToken(getCurrentDeviceID());
    }

    @Override
    public Object unbind() throws Throwable {
        return new Object();
    }

    @Override
    public String name() {
        return "uc-token-binder";
    }

    /**
     * A failed precondition is thrown as an Exception carrying checkConfig's message, and request
     * errors reach the caller. The response may be null, in which case the log line reports false.
     */
    private BindByUcTokenResp bindUserIDByToken(@NonNull String deviceID) throws Throwable{
        String errMsg = checkConfig(deviceID);
        if (!TextUtils.isEmpty(errMsg)) {
            throw new Exception(errMsg);
        }

        BindByUcTokenResp result = new BindByUcTokenDao(SdpPushCompatSDK.getConfig().getPushServer(),
                SdpPushCompatSDK.getConfig().getAppid(), getCurrentDeviceID())
                .request(new BindByUcTokenReq());
        Logger.v("bindUserIDByToken resp = " + (result != null ? result.isSuccess() :false));

        return result;
    }
}
