package com.nd.paysdk.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * 网页支付实现
 */
public class WebPayment implements IPayment {

    @Override
    public void setPayEnvironment(int payEnvironment) {

    }

    @Override
    public boolean isSupported(Context context, String channel) {
        // Only adyen_web has a platform floor, API level 18 or higher; every other channel is
        // accepted.
        if (TextUtils.equals( "adyen_web", channel )) {
            return Build.VERSION.SDK_INT >= 18;
        }

        return true;
    }

    @Override
    public void doPay(Context context, ChargeData chargeData) {

        //check
        if (!isSupported(context, chargeData.getChargeInfo().getChannel())) {
            InnerPay.onComplete(PayState.Fail, -8, context.getString(SdkR$string.nd_pay_not_support_payment));
            return;
        }

        String extraDataStr = chargeData.getChargeInfo().getPayParams();
        // Empty pay params end the call with no dialog and no result reported.
        if (!TextUtils.isEmpty(extraDataStr)) {

            String checkExtraDataStr = extraDataStr.toLowerCase();
            if (checkExtraDataStr.indexOf("http://") != 0
                    &&  checkExtraDataStr.indexOf("https://") != 0) {
                InnerPay.onComplete(PayState.Fail, -1, context.getString(SdkR$string.nd_error_channel_invalid));
                return;
            }

            ThreadUtils.runOnUiThread( new ShowDialogRunnable(this,context,extraDataStr));

        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {

    }

}
