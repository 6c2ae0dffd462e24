/*
 * Drives a WebPayPresenter through a view whose showResult only records the last state and message
 * into two fields, so the test can tell whether a URL produced a result at all. setUrlParams has
 * to come first, since the login-redirect check expects the query saved there to be appended to
 * the redirect URL. The forged case then checks that a Base64 result with a bad sign yields Fail
 * and the signature message.
 */
package com.nd.paysdk.webpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.nd.paysdk.Pay;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.webpay.mvp.contract.PayResultView;
import com.nd.paysdk.webpay.mvp.presenter.WebPayPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J6: the web pay dialog's presenter reads each URL the pay page opens: the login redirect gets the
 * saved trade parameters back, and a result URL is decoded and its signature checked before a
 * result is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WebPayPresenterTest {

    PayState state;
    String message;

    @Test
    public void handlesLoginRedirectAndRefusesForgedResult() {
        final Application app = RuntimeEnvironment.getApplication();
        Pay.initSdk(app, null);
        WebPayPresenter presenter = new WebPayPresenter(new PayResultView() {
            public Context getContext() {
                return app;
            }

            public void showResult(PayState s, int code, String msg) {
                state = s;
                message = msg;
            }
        });
        presenter.setUrlParams("https://pay.invalid/Pay.aspx?nd_trade_no=T9&amount=1");
        assertEquals("https://pay.invalid/LoginedToPay.ashx?nd_trade_no=T9&amount=1",
                presenter.handleUrl("https://pay.invalid/LoginedToPay.ashx"));
        // Still null shows the redirect URL was returned without any call to showResult.
        assertNull(state);

        // NO_WRAP keeps the encoded value on one line, so no newline ends up inside the URL query.
        String result = Base64.encodeToString("nd_trade_no=T9&amount=1&sign=forged".getBytes(), Base64.NO_WRAP);
        presenter.handleUrl("https://pay.invalid/done?nd_trade_state=SUCCESS&nd_trade_result=" + result);
        assertEquals(PayState.Fail, state);
        assertEquals("支付结果验签失败", message);
    }
}
