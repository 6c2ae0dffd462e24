/*
 * Shows AboutDialog over a bare FragmentActivity and checks its header, version text, year and
 * Weibo row, then taps the WeChat row and checks the toast and clipboard. The dialog's Weibo and
 * WeChat names come from AppConfig.pingUrl and AppConfig.updateUrl. The test sets both and
 * restores them in finally, so later tests see the old values even if an assertion fails.
 */
package com.hy.up91.android.edu.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.up591.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** The about page, opened over a screen of the started app: version, company year, copying the WeChat account. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Test
    public void aboutShowsTheVersionAndCopiesTheWeixinAccount() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // Both are static fields that outlive this test, so their values are kept for restoring.
        String oldWeibo = AppConfig.pingUrl, oldWeixin = AppConfig.updateUrl;
        // An empty pingUrl is the no-Weibo-name case, which hides the Weibo row.
        AppConfig.pingUrl = "";
        AppConfig.updateUrl = "up91wx";
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AboutDialog about = new AboutDialog();
            about.show(host.getSupportFragmentManager(), "about");
            // Idling runs the fragment transaction queued by show(), so getView() returns the
            // dialog's view.
            shadowOf(Looper.getMainLooper()).idle();
            View root = about.getView();

            assertEquals("关于我们", ((TextView) root.findViewById(R.id.tv_header_title)).getText().toString());
            // Only the " v" before the version is checked, so any version number passes.
            assertTrue(((TextView) root.findViewById(R.id.tv_logo)).getText().toString().contains(" v"));
            // The year is read from the clock at run time, so the check holds in any year.
            assertTrue(((TextView) root.findViewById(R.id.tv_company)).getText().toString()
                    .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
            // no Weibo name: its row is hidden
            assertEquals(View.GONE, root.findViewById(R.id.rl_weibo).getVisibility());

            assertEquals("up91wx", ((TextView) root.findViewById(R.id.tv_about_weixin_name)).getText().toString());
            root.findViewById(R.id.rl_weixin).performClick();
            assertEquals("复制成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The content ClipboardManager also extends the older android.text.ClipboardManager,
            // whose getText() returns the copied text.
            assertEquals("up91wx", String.valueOf(((android.text.ClipboardManager) clip).getText()));
        } finally {
            // Restores both fields whether or not the assertions passed.
            AppConfig.pingUrl = oldWeibo;
            AppConfig.updateUrl = oldWeixin;
        }
    }
}
