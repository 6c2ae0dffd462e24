/*
 * Exercises each entry of the mine tab against StandInServer, starting from mine(), which opens
 * home and taps the 我的 radio button. Setup signs in and gives the connectivity shadow a connected
 * Wi‑Fi network, so code asking for the active network finds Wi‑Fi; teardown force-logs out. Tests
 * move between screens with Walk.tap and Walk.next and wait on loads with Loopers.idleUntil. They
 * check results on screen or in the records the server stored under names such as lesson_coupons,
 * user_avatars and user_information.
 */
package com.hy.up91.android.edu.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.AddAssistantActivity;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.stickylist.StickyListHeadersListView;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/** The mine tab's entries, from the launcher: sign in, 我的, then each entry to its result. */
@RunWith(RobolectricTestRunner.class)
public class MyTabFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // A connected Wi‑Fi NetworkInfo: type TYPE_WIFI, subtype 0, available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so getTypeName() reports WIFI as well as the numeric type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active-network lookup and the per-type lookup for TYPE_WIFI return the same
        // info, whichever way the app asks.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** Home, then the 我的 tab. */
    private static HomeActivty mine() throws Exception {
        HomeActivty home = Walk.home();
        home.findViewById(R.id.radio_mine).performClick();
        // Idling runs the tab switch so callers can find the tab's rows.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void studyHistoryListsTheCurrentCoursesSessions() throws Exception {
        Activity history = Walk.tap(mine(), R.id.rl_my_history);
        StickyListHeadersListView list = history.findViewById(R.id.lv_history_record);
        Loopers.idleUntil(() -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        // The current course's history gives three adapter items.
        assertEquals(3, adapter.getCount());
        assertTrue(Screens.visibleTexts(history).contains("智能练习"));
    }

    @Test
    public void couponsListTheUsersCoupons() throws Exception {
        HomeActivty home = mine();
        // one of the seeded coupons ends within a week
        TextView nearExpired = home.findViewById(R.id.tv_coupon_count);
        // The badge fills in after the tab opens, so it is polled until it reads 1.
        Loopers.idleUntil(() -> "1".equals(nearExpired.getText().toString()));
        Activity coupons = Walk.tap(home, R.id.rl_my_coupon);
        RecyclerView list = coupons.findViewById(R.id.rv_coupon);
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());

        // a usable coupon opens the courses it applies to
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        // The row is created and bound by hand, outside layout, so row 0 can be clicked without
        // measuring the list.
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Activity select = Walk.next(coupons);
        RecyclerView courses = select.findViewById(R.id.rv_course);
        Loopers.idleUntil(() -> courses.getAdapter().getItemCount() > 0);
        assertEquals(2, courses.getAdapter().getItemCount());
        // the second course is not the user's: it opens its detail page
        courses.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // A fixed 480 by 1600 layout makes the RecyclerView create holders, so
        // findViewHolderForAdapterPosition(1) is not null.
        courses.layout(0, 0, 480, 1600);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Same one-element array as elsewhere, so the lambda can hand back the intent it matched.
        Intent[] next = new Intent[1];
        // screens started earlier (the home screen's) are passed over
        Loopers.idleUntil(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(CourseDetailActivityV2.class.getName()));
        // The default 0 would mean COURSE_ID was missing; 302 is the course of row 1.
        assertEquals(302L, next[0].getLongExtra("COURSE_ID", 0));
    }

    @Test
    public void walletShowsBalanceAndCouponCountAndOpensConsumptionDetails() throws Exception {
        Activity wealth = Walk.tap(mine(), R.id.rl_my_wealth);
        TextView count = wealth.findViewById(R.id.coupon_count);
        Loopers.idleUntil(() -> count.getText().length() > 0);
        // Three coupons, shown with the unit 张.
        assertEquals("3张", count.getText().toString());
        Loopers.idleUntil(() -> "15".equals(((TextView) wealth.findViewById(R.id.tv_balance)).getText().toString()));
        Activity details = Walk.tap(wealth, R.id.rl_wealth_balance);
        RecyclerView list = details.findViewById(R.id.rv_consumption_details);
        // the balance header, the tag row, then the three seeded flows
        Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // Header + tag row + 3 flows = 5 items.
        assertEquals(5, list.getAdapter().getItemCount());
        // the rows wrap their content: all five show (the header filled the whole list)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        // At 2400 pixels, rows that wrap their content all fit, so the child count equals the item
        // count.
        list.layout(0, 0, 480, 2400);
        assertEquals(5, list.getChildCount());
    }

    @Test
    public void redeemingACodeAddsItsCouponOnce() throws Exception {
        // Mine, then the wallet, then its redeem-code row.
        Activity redeem = Walk.tap(Walk.tap(mine(), R.id.rl_my_wealth), R.id.rl_wealth_redeemed_code);
        ((EditText) redeem.findViewById(R.id.et_redeemed_code)).setText(" WELCOME ");
        redeem.findViewById(R.id.btn_redeem).performClick();
        Loopers.idleUntil(() -> "新人兑换券".equals(ShadowToast.getTextOfLatestToast()));
        // The coupon the code adds is stored first, with id 72.
        assertEquals(72, StandInServer.start().stored("lesson_coupons").get(0).getInt("id"));
        // the same code again: the server refuses it with its message, and adds no second coupon
        redeem.findViewById(R.id.btn_redeem).performClick();
        Loopers.idleUntil(() -> "该兑换码已兑换过".equals(ShadowToast.getTextOfLatestToast()));
        // Still exactly one coupon after the second attempt.
        assertEquals(1, StandInServer.start().stored("lesson_coupons").size());
    }

    @Test
    public void myCoursesListTheEnrolments() throws Exception {
        Activity courses = Walk.tap(mine(), R.id.rl_my_course);
        RecyclerView list = courses.findViewById(R.id.rv_my_course);
        // Passes as soon as any enrolment row appears; no count is checked.
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void personalInfoShowsTheUserAndUploadsTheCutAvatar() throws Exception {
        Activity info = Walk.tap(mine(), R.id.rl_personal_info);
        TextView nick = info.findViewById(R.id.tv_nick_name);
        Loopers.idleUntil(() -> "张三".equals(nick.getText().toString()));

        File picked = new File(info.getCacheDir(), "picked.png");
        // A blank 400 by 400 PNG in the cache dir is the picked image; try-with-resources closes
        // the stream before the file is read.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.findViewById(R.id.iv_avatar).performClick();
        // Answers the picker that the avatar tap started with RESULT_OK and the file's URI, as a
        // gallery would.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the crop is what sends the upload.
        info.findViewById(R.id.btn_crop_done).performClick();
        Loopers.idleUntil(() -> !StandInServer.start().stored("user_avatars").isEmpty());
        // The stored upload carries user id 10001.
        assertEquals(10001L, StandInServer.start().stored("user_avatars").get(0).getLong("user_id"));
        // the uploaded picture, from the URL the personal info now gives, shows in the avatar view
        ImageView avatar = info.findViewById(R.id.iv_avatar);
        // Done once Glide has set a GlideDrawable on the avatar view.
        Loopers.idleUntil(() -> avatar.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void addAssistantShowsTheSpecialsAssistantAndCopiesItsWeixinId() throws Exception {
        HomeActivty home = mine();
        home.findViewById(R.id.rl_add_assistant).performClick();
        Intent[] next = new Intent[1];
        // the assistant is fetched first; the home screen may start other screens meanwhile
        Loopers.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AddAssistantActivity.class.getName()));
        Activity assistant = Screens.start(next[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会计助教小王", ((TextView) assistant.findViewById(R.id.tv_nick_name)).getText().toString());
        ClipboardManager clip = (ClipboardManager) assistant.getSystemService(Context.CLIPBOARD_SERVICE);
        // No tap on the id is made here; opening the assistant screen alone leaves up91kj on the
        // clipboard.
        assertEquals("up91kj", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void settingsSaveASwitchUploadTheLogAndOpenAbout() throws Exception {
        Activity settings = Walk.tap(mine(), R.id.rl_setting);
        // The account row shows the login name, zhangsan, not the nick name 张三.
        assertEquals("zhangsan", ((TextView) settings.findViewById(R.id.tv_account)).getText().toString());
        settings.findViewById(R.id.cb_vibration).performClick();
        Loopers.idleUntil(() -> !StandInServer.start().stored("user_information").isEmpty());
        // the settings go out in SaveSettingAction's order: vibration is the second value
        assertEquals("0", StandInServer.start().stored("user_information").get(0).getString("real_name"));

        settings.findViewById(R.id.tv_upload_log).performClick();
        // The log upload reports success only through this toast, so the toast text is polled.
        Loopers.idleUntil(() -> "日志文件上传成功".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.tv_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // About opens as a dialog over the settings screen, so its title appears among the
        // screen's visible texts.
        assertTrue(Screens.visibleTexts(settings).contains("关于我们"));
    }
}
