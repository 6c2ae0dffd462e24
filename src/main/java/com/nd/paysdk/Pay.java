/*
 * initSdk loads the resource ids and the channel tables and then sets the init flag. doPay checks
 * that flag, parses the JSON with Gson, registers the charge and callback with InnerPay, picks an
 * IPayment from the component and hands the charge to it. Failures before InnerPay.start report
 * straight to the PayCallBack with a null first argument; later ones go through
 * InnerPay.onComplete.
 */
package com.nd.paysdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.config.ChannelConfigLoader;
import com.nd.paysdk.core.log.Logger;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.Component;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.outer.BuildConfig;
import com.nd.paysdk.resources.SdkR;
import com.nd.paysdk.resources.StringIds;
import com.nd.paysdk.webpay.WebPayment;
import com.nd.paysdk.wxpay.WXPayment;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the pay SDK: initSdk once, then doPay with the charge data (JSON) the app's server gave
 * for an order. The charge's component (or, without one, the component configured for its channel
 * in raw/pay_channels) picks the payment channel; its outcome comes back through the PayCallBack.
 */
public final class Pay {
    /**
     * Volatile so a doPay on another thread sees the flag set at the end of initSdk; this class
     * never clears it.
     */
    private static volatile boolean sInited = false;
    /**
     * Maps channel name to component name; replaced whole by initSdk and empty until then.
     */
    private static Map<String, String> sChannelComponents = new HashMap<>();

    private Pay() {
    }

    public static void initSdk(Context context, CallBack callBack) {
        Context appContext = context.getApplicationContext();
        SdkR.init(appContext);
        com.nd.paysdk.core.r.SdkR.init(appContext);
        // The map is assigned before sInited is set, so a doPay that sees the flag also sees the
        // loaded map.
        sChannelComponents = ChannelConfigLoader.loadChannelComponents(appContext);
        ChannelConfigLoader.loadChannelConfigs(appContext);
        sInited = true;
        // The callback only hears success; an exception from any earlier step leaves sInited false
        // and the callback uncalled.
        if (callBack != null) {
            callBack.callback(true);
        }
    }

    public static String getSdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static void doPay(Context context, String chargeDataJson, PayCallBack callBack) {
        // callBack must not be null, as every failure path calls it; without initSdk the payment
        // is refused at once.
        if (!sInited) {
            callBack.onComplete(null, PayState.Fail, ErrorCode.PAY_SDK_INIT_FAILED,
                    getString(context, StringIds.initFailedResId));
            return;
        }
        ChargeData chargeData = null;
        try {
            // Malformed JSON is logged and handled like missing data below; Gson returns null for
            // an empty string.
            chargeData = new Gson().fromJson(chargeDataJson, ChargeData.class);
        } catch (Exception e) {
            Logger.e(e, "charge data invalid");
        }
        if (chargeData == null || chargeData.getChargeInfo() == null) {
            callBack.onComplete(null, PayState.Fail, ErrorCode.DATA_ERROR,
                    getString(context, StringIds.chargeDataInvalidResId));
            return;
        }
        ChargeInfo chargeInfo = chargeData.getChargeInfo();
        // Registers the order and callback before a payment is chosen, so the unsupported case
        // below reports through InnerPay.
        InnerPay.start(chargeInfo, callBack);
        IPayment payment = createPayment(componentOf(chargeInfo));
        // Fails for a component with no payment class, a channel missing from the table, or a
        // payment that says it can't handle the channel here.
        if (payment == null || !payment.isSupported(context, chargeInfo.getChannel())) {
            InnerPay.onComplete(PayState.Fail, ErrorCode.PAYMENT_NOT_SUPPORTED,
                    getString(context, SdkR$string.nd_pay_not_support_payment));
            return;
        }
        payment.doPay(context, chargeData);
    }

    private static String componentOf(ChargeInfo chargeInfo) {
        // An explicit component in the charge wins over the channel table; an empty one falls back
        // to the table, and a channel missing from it gives null.
        if (!TextUtils.isEmpty(chargeInfo.getComponent())) {
            return chargeInfo.getComponent();
        }
        return sChannelComponents.get(chargeInfo.getChannel());
    }

    /**
     * Only WX_PAY and WEB_PAY map to payments; any other component, or null, gives null, which
     * doPay reports as not supported.
     */
    private static IPayment createPayment(String component) {
        if (Component.WX_PAY.equals(component)) {
            return new WXPayment();
        }
        if (Component.WEB_PAY.equals(component)) {
            return new WebPayment();
        }
        return null;
    }

    private static String getString(Context context, int resId) {
        // An id of 0 gives an empty message instead of a lookup that would throw
        // Resources.NotFoundException.
        return resId == 0 ? "" : context.getString(resId);
    }
}
