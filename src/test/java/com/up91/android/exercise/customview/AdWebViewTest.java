/*
 * Builds an AdWebView inside a live FragmentActivity and feeds it two image ads: the first has an
 * empty picture URL, the second points at an image on the local server. The test then opens the
 * second pager page and clicks it. It checks that the click starts AdvertisementActivity with the
 * second ad's link in the "url" extra, so a missing picture must not shift the ads off their
 * pages.
 */
package com.up91.android.exercise.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.ad.AdDisplayData;
import com.up91.android.exercise.service.model.ad.AdResDealResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.StandInServer;

/** The third-party image ad banner of the exercise screens. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {

    /** Of two image ads the first has no picture yet: the second page still shows and opens the second ad. */
    @Test
    public void anAdWithoutPictureKeepsTheOtherAdOnItsPage() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdWebView banner = new AdWebView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed height of 300 gives the banner a real size inside the root.
        root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);
        AdResDealResult result = new AdResDealResult();
        result.setAdDisplayDataList(Arrays.asList(ad("", "https://promo.example/one"),
                ad(StandInServer.start().url() + "/paper/images/640x100.png", "https://promo.example/two")));
        banner.setAdData(result, 3);

        ViewPager pager = banner.findViewById(R.id.vp_ad);
        pager.setCurrentItem(1);
        // instantiateItem returns the page view for position 1, which is clicked directly without
        // a touch on the pager.
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        page.performClick();
        // The click's intent is read from the activity's shadow; null here would fail at the next
        // line.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://promo.example/two", opened.getStringExtra("url"));
    }

    /**
     * Only the picture URL and the link are set; every other field keeps the AdDisplayData
     * default.
     */
    private static AdDisplayData ad(String picture, String link) {
        AdDisplayData ad = new AdDisplayData();
        ad.setAdUrl(picture);
        ad.setAdLink(link);
        return ad;
    }
}
