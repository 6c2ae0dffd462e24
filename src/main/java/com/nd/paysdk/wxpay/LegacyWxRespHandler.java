/*
 * Response handler built on the opensdk classes, which WxApiCompat picks when the older SDK class
 * is absent. It turns a pay response into a PayState, code and message for InnerPay, and finishes
 * the activity after every response.
 */
package com.nd.paysdk.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.log.Logger;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.PayState;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

final class LegacyWxRespHandler implements IWXAPIEventHandler {

    final Activity activity;

    LegacyWxRespHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    @Override
    public final void onResp(BaseResp baseResp) {

        Logger.d("onPayFinish,errCode=%d,errMsg:%s", baseResp.errCode, baseResp.errStr);

        // 5: response to a pay request
        if (baseResp.getType() == 5) {
            String msg = baseResp.errStr;
            int code = baseResp.errCode;

            // Fail is the default; only the user-cancel and OK codes change it, each with a
            // localized message that replaces errStr.
            PayState state = PayState.Fail;
            if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                msg = activity.getResources().getString(SdkR$string.nd_pay_result_cancel);
                state = PayState.Cancel;
            } else if (code == BaseResp.ErrCode.ERR_OK) {
                msg = activity.getResources().getString(SdkR$string.nd_pay_result_success);
                state = PayState.Success;
            } else {
                // A non-empty errStr from the response is kept as is; only an empty one is
                // replaced by a message for the known error codes.
                if (TextUtils.isEmpty(msg)) {
                    switch (code) {
                        case BaseResp.ErrCode.ERR_SENT_FAILED:
                            msg = activity.getResources().getString(SdkR$string.nd_pay_wxpay_sent_failed);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            msg = activity.getResources().getString(SdkR$string.nd_pay_wxpay_auth_denied);
                            break;
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                            msg = activity.getResources().getString(SdkR$string.nd_pay_wxpay_unsupport);
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                            msg = activity.getResources().getString(SdkR$string.nd_pay_wxpay_comm_error);
                            break;
                        default:
                            // Unknown codes with no errStr report an empty message rather than
                            // null.
                            msg = "";
                            break;
                    }
                }
            }
            // The raw errCode is passed on unchanged, e.g. ERR_USER_CANCEL reaches InnerPay as a
            // Cancel carrying that code.
            InnerPay.onComplete(state, code, msg);
        }

        // Runs for every response type, so the activity closes even when nothing is reported.
        activity.finish();
    }
}
