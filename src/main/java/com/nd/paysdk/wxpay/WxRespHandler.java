/*
 * Pay-response handler on the older com.tencent.mm.sdk classes, chosen by WxApiCompat when that
 * package is present; it converts the response into a PayState, code and message for InnerPay and
 * finishes the activity.
 */
package com.nd.paysdk.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.log.Logger;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.PayState;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

final class WxRespHandler implements IWXAPIEventHandler {

  final Activity activity;

  WxRespHandler(Activity activity) {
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

      // Starts as Fail; user cancel and OK replace both the state and errStr with localized text.
      PayState state = PayState.Fail;
      if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
        msg = activity.getResources().getString(SdkR$string.nd_pay_result_cancel);
        state = PayState.Cancel;
      } else if (code == BaseResp.ErrCode.ERR_OK) {
        msg = activity.getResources().getString(SdkR$string.nd_pay_result_success);
        state = PayState.Success;
      } else {
        // Other codes keep a non-empty errStr; an empty one is mapped for four known codes and
        // becomes an empty string for the rest.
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
              msg = "";
              break;
          }
        }
      }

      // errCode goes to InnerPay unchanged, whichever message was picked.
      InnerPay.onComplete(state, code, msg);
    }
    // Finishing happens for every response type, so non-pay responses close the activity without a
    // report.
    activity.finish();
  }
}
