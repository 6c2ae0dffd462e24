/*
 * pay() records what the callback receives, and the test adds the package com.tencent.mm to the
 * shadow PackageManager between two calls, so the failure code is expected to change from -7 to
 * -1.
 */
package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J7: WeChat pay through Pay.doPay. Without WeChat the payment fails with -7; with WeChat present
 * the stand-in SDK sends nothing, so the payment is never made and fails with -1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PayWeChatTest {

    /**
     * PayParams is a single string of quoted key=value pairs joined by &, so its quotes are
     * escaped twice: once for JSON and once for Java.
     */
    static final String CHARGE = "{\"ChargeInfo\":{\"Component\":\"wxpay\",\"Channel\":\"wx\","
            + "\"OrderNo\":\"O-1\",\"Amount\":\"9.90\",\"PayParams\":"
            + "\"appid=\\\"wxapp\\\"&partnerid=\\\"p1\\\"&prepayid=\\\"pre1\\\"&package=\\\"Sign=WXPay\\\""
            + "&noncestr=\\\"n\\\"&timestamp=\\\"1\\\"&sign=\\\"s\\\"\"}}";

    Application app;
    Object[] result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Pay.initSdk(app, null);
    }

    private void pay() {
        // result is cleared first, so if the callback does not fire it stays null and the asserts
        // fail instead of reading the last run.
        result = null;
        Pay.doPay(app, CHARGE, new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg) {
                // The order number is taken from the ChargeInfo the callback got; O-1 shows that
                // the charge was parsed even though the payment fails.
                result = new Object[]{chargeInfo == null ? null : chargeInfo.getOrderNo(), payState, code, msg};
            }
        });
    }

    @Test
    public void wechatPayFailsWhenWeChatIsMissingOrRequestIsNotSent() {
        pay();
        assertEquals("O-1", result[0]);
        assertEquals(PayState.Fail, result[1]);
        assertEquals(-7, result[2]);
        assertEquals("未安装微信", result[3]);

        // A PackageInfo carrying only the package name is enough to change the outcome from -7 to
        // -1.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        pay();
        assertEquals(PayState.Fail, result[1]);
        assertEquals(-1, result[2]);
        assertEquals("支付参数无效", result[3]);
    }
}
