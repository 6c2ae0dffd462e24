/*
 * Lets the pay code work with either WeChat SDK package. Each method checks, through a per-process
 * cached flag, whether the older com.tencent.mm.sdk IWXAPI class is present, then creates or casts
 * objects from that package or from opensdk. Values cross as Object so callers name neither
 * package, and because the flag never changes once set, an api, request and handler made here all
 * belong to the same package.
 */
package com.nd.paysdk.wxpay;

import android.app.Activity;
import android.content.Context;

import com.nd.paysdk.core.log.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

final class WxApiCompat {

    // -1: not checked yet, 0: old sdk absent, 1: old sdk present
    private static int lowVersionState = -1;

    /**
     * The first call looks the class up through the application's class loader and stores 1 or 0;
     * later calls only read the flag.
     */
    private static boolean isLowVersionSdk(Context context) {
        if (lowVersionState == -1) {
            ClassLoader classLoader = context.getApplicationContext().getClassLoader();

            try {
                classLoader.loadClass("com.tencent.mm.sdk.openapi.IWXAPI");
                Logger.d("检测到低版本微信sdk");
                lowVersionState = 1;
                return true;
            } catch (ClassNotFoundException e) {
                Logger.d("未检测到低版本微信sdk");
                lowVersionState = 0;
                return false;
            }
        } else {
            return lowVersionState == 1;
        }
    }

    static Object createApi(Context context, String appId) {
        Object api = null;
        if (isLowVersionSdk(context)) {
            api = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, appId);
        } else {
            api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
        }
        return api;
    }

    /**
     * api must come from createApi; an object of the other package's type would throw
     * ClassCastException here.
     */
    static boolean registerApp2(Context context, Object api, String appId) {
        boolean success;
        if (isLowVersionSdk(context)) {
            success = ((IWXAPI) api).registerApp(appId);
        } else {
            success = ((com.tencent.mm.opensdk.openapi.IWXAPI) api).registerApp(appId);
        }
        return success;
    }

    static boolean sendRequest(Context context, Object api, Object req) {
        boolean success;
        if (isLowVersionSdk(context)) {
            success = ((IWXAPI) api).sendReq(((BaseReq) req));
        } else {
            success = ((com.tencent.mm.opensdk.openapi.IWXAPI) api).sendReq
                ((com.tencent.mm.opensdk.modelbase.BaseReq) req);
        }
        return success;
    }

    /**
     * With the older SDK present this returns WxRespHandler, built on the older event interface;
     * otherwise LegacyWxRespHandler, built on the opensdk one.
     */
    static Object createRespHandler(Activity activity) {
        Object handler;

        if (isLowVersionSdk(activity)) {
            handler = new WxRespHandler(activity);
        } else {
            handler = new LegacyWxRespHandler(activity);
        }

        return handler;
    }

    /**
     * Delivers the activity's current intent through the API to the handler and returns whether
     * the API handled it.
     */
    static boolean handleIntent2(Activity activity, Object api, Object handler) {
        boolean handled;
        if (isLowVersionSdk(activity)) {
            handled = ((IWXAPI) api).handleIntent(activity.getIntent(), ((IWXAPIEventHandler)
                            handler)
            );
        } else {
            handled = ((com.tencent.mm.opensdk.openapi.IWXAPI) api).handleIntent
                (activity.getIntent(), ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler)
                    handler));
        }
        return handled;
    }

    static Object buildPayReq(Context context, WxPayParams params) {
        Object payReq = null;

        // Both branches copy the same seven fields; any key missing from the parameters is copied
        // as null.
        if (isLowVersionSdk(context)) {
            PayReq req = new PayReq();
            req.appId = params.getAppId();
            req.partnerId = params.getPartnerId();
            req.prepayId = params.getPrepayId();
            req.packageValue = params.getPackageValue();
            req.nonceStr = params.getNonceStr();
            req.timeStamp = params.getTimeStamp();
            req.sign = params.getSign();
            payReq = req;
        } else {
            com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay
                .PayReq();
            req.appId = params.getAppId();
            req.partnerId = params.getPartnerId();
            req.prepayId = params.getPrepayId();
            req.packageValue = params.getPackageValue();
            req.nonceStr = params.getNonceStr();
            req.timeStamp = params.getTimeStamp();
            req.sign = params.getSign();

            payReq = req;
        }
        return payReq;
    }
}
