/*
 * Starts a WeChat payment and routes the reply back. launchPay checks that WeChat is installed and
 * that both entry activities are declared, then parses the pay parameters, registers the app id
 * and sends the request; each failure reports Fail to InnerPay with its own code. The app id is
 * kept in a static field so a later handleResponse call can build its API with it.
 */
package com.nd.paysdk.wxpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.wxapi.WXPayEntryActivity;

final class WxPayLauncher {

    /**
     * Empty until the first launchPay; set from the parsed parameters before the request is sent.
     */
    private static String payAppId = "";
    // -1: not checked yet, 0: not configured, 1: configured
    private static int wxActivityState = -1;

    static void launchPay(Context context, ChargeData data) {
        if (!isWeChatInstalled(context)) {
            InnerPay.onComplete(PayState.Fail, -7, context.getString(SdkR$string
                .nd_pay_not_install_wx));
            return;
        }

        if (!isActivityConfigured(context)) {
            InnerPay.onComplete(PayState.Fail, -10, context.getString(SdkR$string
                .nd_error_wx_activity_config_invalid));
            return;
        }
        ChargeInfo chargeInfo = data.getChargeInfo();

        WxPayParams params = new WxPayParams(chargeInfo.getPayParams());
        payAppId = params.getAppId();

        Object api = WxApiCompat.createApi(context, null);
        Object payReq = WxApiCompat.buildPayReq(context, params);

        boolean success = WxApiCompat.registerApp2(context, api, payAppId);
        // sendRequest is skipped when registration fails, and either failure reports code -1 with
        // the invalid-params message.
        success = success && WxApiCompat.sendRequest(context, api, payReq);

        if (!success) {
            InnerPay.onComplete(PayState.Fail, -1, context.getString(SdkR$string
                .nd_error_pay_params_invalid));
        }
    }

    private static boolean isWeChatInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which
            // counts as not installed.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException ele) {
            return false;
        }
        return packageInfo != null;
    }

    private static boolean isActivityConfigured(Context context) {
        // Cached for the process: the manifest is looked up once, and a failed result is
        // remembered too.
        if (wxActivityState != -1) {
            return wxActivityState == 1;
        }

        try {
            // Host package plus the suffix, e.g. com.example.app becomes
            // com.example.app.wxapi.WXPayEntryActivity.
            ComponentName wxComp = new ComponentName(context, context.getPackageName() +
                ".wxapi.WXPayEntryActivity");
            ActivityInfo wxActivity = context.getPackageManager().getActivityInfo(wxComp, PackageManager.MATCH_DEFAULT_ONLY);
            if(wxActivity == null){
                wxActivityState = 0;
                return false;
            }

            // The SDK's own entry activity must also be declared; both lookups must succeed for
            // the state to become 1.
            ComponentName ndComp = new ComponentName(context, WXPayEntryActivity.class);
            ActivityInfo ndActivity = context.getPackageManager().getActivityInfo(ndComp, PackageManager.MATCH_DEFAULT_ONLY);
            if(ndActivity == null){
                wxActivityState = 0;
                return false;
            }
            wxActivityState = 1;
            return true;
        } catch (PackageManager.NameNotFoundException ele) {
            wxActivityState = 0;
            return false;
        }
    }

    /**
     * Creates a fresh API and handler per call, using the app id stored by launchPay, or an empty
     * one if no payment started in this process.
     */
    static boolean handleResponse(Activity activity) {
        return WxApiCompat.handleIntent2(activity, WxApiCompat.createApi(activity, payAppId), WxApiCompat
            .createRespHandler(activity));
    }
}
