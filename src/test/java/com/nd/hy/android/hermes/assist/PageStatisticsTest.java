package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.hermes.assist.view.fragment.PhotoSelectFragmentDialog;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * A tracked screen reports its page start and end to the analytics agent when it is
 * shown and left, and only while it is the visible page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStatisticsTest {

    @Test
    public void trackedDialogReportsPageStartAndEnd() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        MobclickAgent.pages.clear();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PhotoSelectFragmentDialog dialog = new PhotoSelectFragmentDialog();
        dialog.show(controller.get().getSupportFragmentManager(), "photo");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        String page = PhotoSelectFragmentDialog.class.getCanonicalName();
        assertEquals(Arrays.asList("start:" + page), MobclickAgent.pages);

        // Hidden as a page: ends the page; not tracked again on pause while hidden.
        dialog.setUserVisibleHint(false);
        controller.pause();
        assertEquals(Arrays.asList("start:" + page, "end:" + page), MobclickAgent.pages);
    }
}
