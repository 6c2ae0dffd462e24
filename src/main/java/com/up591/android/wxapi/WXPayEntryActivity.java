/*
 * Receives WeChat payment callbacks. onCreate builds the API object with AppConfig.kePlatformId
 * and hands the launching intent to this handler, and onNewIntent hands later intents to the same
 * object. onResp turns a pay result into a toast and posts a boolean on EventBus2 under the fixed
 * key "WECHAT_PAY_RESULT", true for success and false for failure or cancel.
 */
package com.up591.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.commons.bus.EventBus2;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.up591.android.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, AppConfig.kePlatformId);
        api.handleIntent(getIntent(), this);
        // The activity closes itself as soon as the intent has been handed to the API, so it shows
        // no screen of its own.
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the latest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);


        // Only pay-type responses are acted on. Error codes other than 0, -1 and -2 produce
        // neither a toast nor an event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                EventBus2.post("WECHAT_PAY_RESULT", true);
            } else if (resp.errCode == -1) {
                Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                EventBus2.post("WECHAT_PAY_RESULT", false);
            } else if (resp.errCode == -2) {
                // A hard-coded text is used here, unlike the two string resources above.
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                EventBus2.post("WECHAT_PAY_RESULT", false);
            }
        }
    }
}
