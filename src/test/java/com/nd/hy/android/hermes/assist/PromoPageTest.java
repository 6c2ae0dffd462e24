package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.X5WebView;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.adactivty.BaseAdFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import server.StandInServer;

/**
 * The promo page of a lucky-draw activity loads its URL under its title; its share button
 * shares to WeChat Moments, reports the share to the activity service and shows the server's
 * message; the page's JS bridge can show a toast and close the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoPageTest {

    @Test
    public void luckyDrawPageSharesAndAnswersItsBridge() throws Exception {
        StandInServer server = StandInServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The app delegate, the account manager in its product environment and `AppChain` are all
        // set up before the activity starts.
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        // WechatMoments is added to ShareSDK's installed list before the share button is pressed.
        ShareSDK.installed.add("WechatMoments");
        // `aid=7` in the URL is the `activity_id` later stored as "7".
        String url = server.url() + "/web/lucky/home?aid=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
                .putExtra("url", url).putExtra("title", "幸运抽奖");
        ActivityController<AdvertisementActivity> controller = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup();
        AdvertisementActivity activity = controller.get();

        assertEquals("幸运抽奖", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        X5WebView web = activity.findViewById(R.id.wv_live);
        // The load is checked on the `X5WebView`'s inner view, whose shadow records the last URL.
        assertEquals(url, shadowOf(web.getView()).getLastLoadedUrl());
        View menu = activity.findViewById(R.id.iv_header_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        menu.performClick();
        assertEquals("WechatMoments", ShareSDK.shared.get(0)[0]);
        // The report and its toast finish later, so the test polls until the stored share and the
        // server's message are both there.
        waitFor(() -> !server.stored("activity_shares").isEmpty()
                && "分享成功，获得一次抽奖机会，共 1 次".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("7", server.stored("activity_shares").get(0).getString("activity_id"));

        // The bridge is the object the page registered under "JSBridge".
        BaseAdFragment.JsBridge bridge = (BaseAdFragment.JsBridge) shadowOf(web.getView()).getJavascriptInterface("JSBridge");
        bridge.toast("已领取");
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        bridge.close();
        // `close` on the bridge finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Polls every 20 ms for up to 20 seconds, running the main looper each time so posted
     * callbacks can run; it fails with "timed out" at the deadline.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
