/*
 * Binds the device ID to the push server without blocking the caller. bind and bindByDeviceID
 * start an asynchronous post and return at once, and the outcome is only logged. bind uses the
 * stored ID and returns a new Object, bindByDeviceID returns null, and unbind does no server work.
 */
package com.nd.sdp.android.im.push.binder;

import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.sdp.android.im.push.dao.BindResult;
import com.nd.sdp.android.im.push.dao.BindUserIdDao;
import com.nd.sdp.im.common.utils.rx.RxJavaUtils;
import com.nd.smartcan.frame.exception.DaoException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SdpBinder extends BaseBinder<Object, Object> {

    public SdpBinder(String deviceID) {
        super(deviceID);
    }

    @Override
    public Object bindByDeviceID(String deviceID) throws Throwable {
        bindUserId(deviceID);
        return null;
    }

    @Override
    public Object bind(String... objs) throws Throwable {
        bindUserId(getCurrentDeviceID());

        return new Object();
    }

    @Override
    public Object unbind() throws Throwable {
        return new Object();
    }

    @Override
    public String name() {
        return "sdp-binder";
    }


    /**
     * Returns silently when checkConfig reports a problem, so a missing ID or app ID sends no
     * request and logs nothing. A non-empty deviceID has already been stored by checkConfig, which
     * is why the request below reads getCurrentDeviceID() instead of the parameter.
     */
    private void bindUserId(String deviceID) {
        if (!TextUtils.isEmpty(checkConfig(deviceID))) {
            return;
        }

        // The post runs inside the Observable, so the schedulers applied by compose decide its
        // thread. Only DaoException is caught here and passed on to the error action.
        Observable.create(new Observable.OnSubscribe<BindResult>() {
            @Override
            public void call(Subscriber<? super BindResult> subscriber) {

                try {
                    subscriber.onNext(new BindUserIdDao(SdpPushCompatSDK.getConfig().getPushServer(),
                            SdpPushCompatSDK.getConfig().getAppid(), getCurrentDeviceID()).post(null));
                    subscriber.onCompleted();

                } catch (DaoException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxJavaUtils.applyDefaultSchedulers()).subscribe(new Action1<BindResult>() {
            @Override
            public void call(BindResult bindResult) {
                // The success flag is only logged; a failed bind is not retried.
                if (bindResult.success) {
                    Log.d(TAG, "bind userId return true");
                } else {
                    Log.d(TAG, "bind userId failed");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w(TAG, "bindUserId exception", throwable);
            }
        });
    }
}
