package com.nd.android.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nd.android.lesson.di.module.LessonModule;
import com.nd.android.lesson.model.CouponCode;
import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.android.lesson.service.api.facade.CouponApi;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * Redeem a coupon code: the coupon source the lesson module provides exchanges a code
 * for a coupon, which then is in the user's coupon list; an unknown code ends in the server's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class CouponRedeemTest {

    @Before
    public void setUp() {
        StandInServer.start();
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        // The account setup below runs only after the app's background initialisation has set its
        // flag.
        Loopers.idleUntil(() -> app.backgroundInitDone);
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
    }

    @After
    public void tearDown() {
        // Releasing the singleton lets the next setUp initialise a fresh UCManager.
        UCManager.releaseInstance();
    }

    @Test
    public void redeemedCodeJoinsTheCouponList() {
        LessonModule module = new LessonModule();
        CouponCodeServiceHolder service = module.provideLessonService(module.provideCouponSource());

        // The count is read before redeeming so the checks hold whatever coupons the server
        // already stores; with 3 there, the new one is expected at index 3 and a total of 4.
        int before = CouponApi.getCouponList(1, 20).getTotalCount();
        CouponCode code = service.getSource().fetchCouponCode("WELCOME").toBlocking().first();
        assertEquals("新人兑换券", code.getSpinWord());
        Coupons coupons = CouponApi.getCouponList(1, 20);
        assertEquals(before + 1, coupons.getTotalCount());
        assertEquals("新人兑换券", coupons.getItems().get(before).getTitle());

        try {
            service.getSource().fetchCouponCode("NOPE").toBlocking().first();
            // fail() throws an AssertionError, which the RuntimeException catch below does not
            // swallow.
            fail();
        } catch (RuntimeException e) {
            // The blocking call may hand back the error bare or wrapped as a cause; both checks
            // unwrap one level, so either form passes.
            assertEquals(BizException.class, e.getCause() == null ? e.getClass() : e.getCause().getClass());
            assertEquals("coupon code not found", (e.getCause() == null ? e : e.getCause()).getMessage());
        }
    }
}
