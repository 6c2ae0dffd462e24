/*
 * Checks that the ad banner turns two ads into an endless carousel and that each page's click
 * sends the user to the right place. The `banner` helper builds a laid-out `AdView` with a web ad
 * at index 0 and a course ad at index 1, so each test clicks the page it needs by index. A web-ad
 * click is seen as an activity start on the shadowed activity. A course-ad click is seen as a
 * `CourseJumpInfo` event caught by a listener on the static `EventBus2`. Each test removes that
 * listener before it ends.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.ad.AdConfig;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner with a web ad and a course ad; tapping the web ad opens the promo page with the
 * ad's link and title, tapping the course ad asks for the course detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Builds a new activity and banner, so no view state carries over from another test.
     */
    @Test
    public void tappedAdsOpenThePageOrTheCourse() {
        // The application context goes into `AppContextHolder` before any banner or bus code runs.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The course link carries `liveId=77`, which is the course id checked at the end.
        AdView banner = banner(activity, "https://app.example/live?liveId=77");
        List<Object> jumps = new ArrayList<>();
        // Collects only the event parameter, so each course click adds one entry to `jumps`.
        BusEventListener<Object> listener = (type, param) -> jumps.add(param);
        // `EventBus2` is called statically, so this listener stays registered across tests until
        // it is removed at the end.
        EventBus2.registerListener(listener, "JUMP_COURSE_DETAIL");

        // Two ads are doubled to four pages for the endless carousel.
        assertEquals(4, banner.getAdList().size());
        ViewPager pager = banner.findViewById(R.id.vp_ad);
        // The adapter count is `Integer.MAX_VALUE`, not 4, so the pager can keep scrolling in one
        // direction.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());

        banner.getAdList().get(0).performClick();
        // Takes the intent of the activity started by the click from the shadow's queue.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://promo.example/spring", opened.getStringExtra("url"));
        assertEquals("春季大促", opened.getStringExtra("title"));

        banner.getAdList().get(1).performClick();
        // Runs work posted to the main looper, so a jump delivered that way reaches the listener
        // before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, jumps.size());
        // 77 is parsed from `liveId=77` in the course link given to the banner.
        assertEquals(77L, ((CourseJumpInfo) jumps.get(0)).getCourseId());
        // Unregisters so later tests on the shared bus don't collect this test's events.
        EventBus2.unregisterListener(listener);
    }

    /** A course ad whose link has another parameter before the course id still asks for that course. */
    @Test
    public void courseAdWithMoreParametersOpensItsCourse() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `from=banner` comes before `liveId`, so the id must be found by name and not by
        // position.
        AdView banner = banner(activity, "https://app.example/live?from=banner&liveId=77");
        List<Object> jumps = new ArrayList<>();
        BusEventListener<Object> listener = (type, param) -> jumps.add(param);
        EventBus2.registerListener(listener, "JUMP_COURSE_DETAIL");

        banner.getAdList().get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, jumps.size());
        assertEquals(77L, ((CourseJumpInfo) jumps.get(0)).getCourseId());
        EventBus2.unregisterListener(listener);
    }

    /** A 1080 x 300 banner on the screen, at its first page, with a web ad and a course ad whose link is given. */
    private static AdView banner(FragmentActivity activity, String courseLink) {
        // The banner goes into a `FrameLayout` that is 300 px high and set as the content view, so
        // it is attached to a window.
        AdView banner = new AdView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);
        AdConfig config = new AdConfig();
        // The order of the items decides the indexes: the web ad is page 0 and the course ad is
        // page 1.
        config.items = List.of(item("春季大促", "https://promo.example/spring"), item("名师直播", courseLink));
        config.position = 3;
        banner.setData(config);
        // Lets work that `setData` posted to the main looper finish before the pager is used.
        ShadowLooper.idleMainLooper();
        ViewPager pager = banner.findViewById(R.id.vp_ad);
        // Moves to page 0 without animation, so the page clicked later is on screen and not still
        // scrolling.
        pager.setCurrentItem(0, false);
        // An exact 1080 x 300 measure and layout give the pages a real size, as they would have on
        // a phone screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 300);
        return banner;
    }

    private static Advertisement.AdvertisementItem item(String title, String link) {
        Advertisement.AdvertisementItem item = new Advertisement.AdvertisementItem();
        item.setTitle(title);
        item.setLinkUrl(link);
        // The picture URL depends only on the title, so it is the same on every run.
        item.setPicUrl("https://img.example/" + title.hashCode() + ".png");
        return item;
    }
}
