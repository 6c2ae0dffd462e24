/*
 * Tests the pay page's JavaScript bridge and Pay.doPay on Robolectric. Each test starts the SDK
 * and a WebView-backed PayJavaScript with a fixed sign key, then calls callPay or doPay. For the
 * bridge it reads the last URL the WebView loaded after the main looper has run; for doPay it
 * reads the values the callback received. The cases cover an empty charge, a signature that does
 * not match, an Arabic default locale, unreadable JSON, an unknown component and a bad PayParams
 * scheme.
 */
package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.web.PayJavaScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * J8: a pay page calls the JavaScript bridge with Base64 charge data; the bridge checks the charge's
 * signature, hands it to Pay and reports the outcome back to the page as
 * javascript:ndwebpay.payCallback(channel, state, code, message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PayJavaScriptTest {

    Application app;
    WebView webView;
    PayJavaScript bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Pay.initSdk(app, null);
        webView = new WebView(app);
        // The override fixes the sign key, so whether a charge's Sign matches depends only on the
        // test data.
        bridge = new PayJavaScript(webView) {
            @Override
            protected String getSignKey() {
                return "key";
            }
        };
    }

    /**
     * Idles the main looper first, so a callback the bridge queued there has been loaded before
     * the WebView's last URL is read.
     */
    private String lastCallback() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String base64(String json) {
        // NO_WRAP keeps the encoded charge free of line breaks.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void emptyOrBadlySignedChargeIsRefusedToThePage() {
        bridge.callPay("");
        assertEquals("javascript:ndwebpay.payCallback('','Fail',-1,'支付凭证为空')", lastCallback());

        // The JSON is valid and the channel is known, but the Sign was not made with the fixed
        // key, so the page gets Fail with -1 and an empty message.
        bridge.callPay(base64("{\"ChargeInfo\":{\"Component\":\"webpay\",\"Channel\":\"web\","
                + "\"PayParams\":\"https://pay.invalid/p\",\"Sign\":\"forged\"}}"));
        assertEquals("javascript:ndwebpay.payCallback('','Fail',-1,'')", lastCallback());
    }

    @Test
    public void theCallbackCodeKeepsAsciiDigitsInAnArabicLocale() {
        Locale before = Locale.getDefault();
        // The digits of ar-EG are not ASCII by default. The expected callback equals the one in
        // the default locale, so the -1 must be written without locale formatting. The finally
        // block restores the old locale for later tests in the same JVM.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            bridge.callPay("");
            assertEquals("javascript:ndwebpay.payCallback('','Fail',-1,'支付凭证为空')", lastCallback());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void payRejectsUnreadableChargeAndUnsupportedChannel() {
        // The callback fills result before doPay returns, so the state, code and message are in
        // place when the asserts run.
        final Object[] result = new Object[3];
        PayCallBack callBack = new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg) {
                result[0] = payState;
                result[1] = code;
                result[2] = msg;
            }
        };
        Pay.doPay(app, "not json", callBack);
        assertEquals(PayState.Fail, result[0]);
        assertEquals(-1, result[1]);
        assertEquals("支付凭证无效", result[2]);

        // An unknown Component is refused with code -8; result[0] is not checked again here.
        Pay.doPay(app, "{\"ChargeInfo\":{\"Component\":\"paypal\",\"Channel\":\"pp\"}}", callBack);
        assertEquals(-8, result[1]);
        assertEquals("不支持此支付方式", result[2]);

        // A webpay charge whose PayParams uses an ftp scheme is refused with -1.
        Pay.doPay(app, "{\"ChargeInfo\":{\"Component\":\"webpay\",\"Channel\":\"web\",\"PayParams\":\"ftp://x\"}}", callBack);
        assertEquals(-1, result[1]);
        assertEquals("支付渠道参数无效", result[2]);
    }
}
