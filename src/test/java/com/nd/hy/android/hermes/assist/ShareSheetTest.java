/*
 * Exercises ShareFragment against ShareSDK's recording fields. installed names the platforms whose
 * apps exist, and shared collects each share as a pair of platform name and ShareParams. The test
 * shows the sheet twice through show(), clicks grid item 0 and then item 1, and checks two
 * outcomes. The first click shares and closes the sheet; the second adds nothing and raises the
 * "not installed" toast.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.view.fragment.ShareFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The share sheet shares the course title, text and the app's share link to the tapped
 * platform, and tells the user when that platform's app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Test
    public void tappedPlatformSharesTheCourse() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        BaseConfig.shareTitle = "备考";
        // Only Wechat is listed as installed, so position 0 goes through while position 1 takes
        // the not-installed branch.
        ShareSDK.installed.add("Wechat");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ShareFragment sheet = show(activity);
        GridView grid = sheet.getView().findViewById(R.id.gv_recommend_share);
        // performItemClick calls the grid's item-click listener as a tap on position 0 would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Idling runs anything the click posted to the main looper before the recorded shares are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShareSDK.shared.size());
        assertEquals("Wechat", ShareSDK.shared.get(0)[0]);
        // Each recorded entry holds the platform name at index 0 and its ShareParams at index 1.
        Platform.ShareParams params = (Platform.ShareParams) ShareSDK.shared.get(0)[1];
        assertEquals("计算机二级", params.getTitle());
        assertEquals("真题与名师课程", params.getText());
        // The link comes from the app-wide BaseConfig.shareUrl, not from anything passed to
        // newInstance.
        assertEquals(BaseConfig.shareUrl, params.getUrl());
        assertFalse(sheet.isAdded());

        // Position 1 is WechatMoments, whose app is not installed here.
        ShareFragment second = show(activity);
        GridView grid2 = second.getView().findViewById(R.id.gv_recommend_share);
        grid2.performItemClick(grid2.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        // Still one entry, so the second click shared nothing.
        assertEquals(1, ShareSDK.shared.size());
        assertEquals(activity.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a sheet with a fixed title, text and id "42" and shows it under ShareFragment.TAG. It
     * then runs pending transactions and the main looper so the sheet's view and grid exist before
     * the caller reads them.
     */
    private static ShareFragment show(FragmentActivity activity) {
        ShareFragment sheet = ShareFragment.newInstance("计算机二级", "真题与名师课程", "42");
        sheet.show(activity.getSupportFragmentManager(), ShareFragment.TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return sheet;
    }
}
