/*
 * Robolectric tests of account flows that begin at Walk.launch() and go on by taps: SMS
 * registration, a captcha the account service asks for, QQ sign-in, and binding a mobile for a new
 * QQ user. The StandInServer started in setUp is kept in a field; tests read what it stored
 * through stored(...) and change its seed. Changes to shared state, namely the
 * identify_code_required seed flag and the qq.account system property, are undone in finally
 * blocks so that later tests do not see them. tearDown forces a logout after each test.
 */
package com.hy.up91.android.edu.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.view.activity.CoursePackageActivity;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.activity.PersonalInfoActivity;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.android.account.component.LoginHelper;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import server.StandInServer;
import server.ThirdAuthRoutes;
import server.UcRoutes;

/** Registration, captcha, third-party sign-in and mobile binding, from the launcher by taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server of the current test, used to read stored records and to edit the seed.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before AppChain sets up services and the account.
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Makes getTypeName() on this NetworkInfo return "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /**
     * Sets the text directly on the EditText, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndIsSignedIn() throws Exception {
        Activity register = Walk.tap(Walk.launch(), R.id.btn_register);
        type(register, R.id.et_mobile, "13900000021");
        type(register, R.id.et_password, "pass2222");
        // Asking for the SMS code opens the screen where the code is entered.
        Activity sms = Walk.tap(register, R.id.btn_get_sms);
        type(sms, R.id.et_verify, "123456");
        sms.findViewById(R.id.btn_register).performClick();
        // Waits until the SMS screen finishes after submitting.
        Loopers.idleUntil(sms::isFinishing);

        // The SMS screen finishes with result code 1000.
        assertEquals(1000, shadowOf(sms).getResultCode());
        // signed in as the user the stand-in registered
        JSONObject registered = server.stored(UcRoutes.USERS).get(server.stored(UcRoutes.USERS).size() - 1);
        assertEquals("13900000021", registered.getString("mobile"));
        assertEquals(registered.getLong("user_id"), UCManager.getInstance().getCurrentUser().getUser().getUid());
        // Hands the SMS screen's result back to the register screen by hand, using the Intent that
        // register started for a result, and then runs what that triggers.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, 1000, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the new user chooses the exam subject first, as after sign-in
        Activity choice = Screens.start(shadowOf(register).getNextStartedActivity());
        assertEquals(CoursePackageActivity.class, choice.getClass());
        assertTrue(register.isFinishing());
        // home's mine tab counts their two unread messages
        Activity home = Walk.choose(choice, 0);
        // no study progress of theirs: once home's spread is in, no 继续上次
        Loopers.idleUntil(() -> ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.rv_refresh_question)).getAdapter().getItemCount() == 3);
        assertFalse(home.findViewById(R.id.tv_refresh_process).isShown());
        home.findViewById(R.id.radio_mine).performClick();
        // The count view may not exist until the mine tab is shown, so the condition checks for
        // null before reading it.
        Loopers.idleUntil(() -> {
            TextView count = home.findViewById(R.id.tv_message_count);
            return count != null && "2".equals(count.getText().toString());
        });
        // the seeded user's wallet and study history are not theirs: no coupons, a zero balance, no record
        Activity wealth = Walk.tap(home, R.id.rl_my_wealth);
        // Both the coupon count and the balance must read zero for the new user.
        Loopers.idleUntil(() -> "0张".equals(((TextView) wealth.findViewById(R.id.coupon_count)).getText().toString())
                && "0".equals(((TextView) wealth.findViewById(R.id.tv_balance)).getText().toString()));
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_coupon_count)).getText().toString());
        Activity coupons = Walk.tap(wealth, R.id.rl_wealth_coupon);
        // The coupon list must show "无可用优惠券".
        Loopers.idleUntil(() -> Screens.laidOutTexts(coupons).contains("无可用优惠券"));
        for (Activity back : new Activity[]{coupons, wealth}) { // 返回 closes each
            Thread.sleep(500); // a finger a moment after the last tap (the wallet drops taps within 400 ms of the last, by the wall clock)
            Walk.touch(back, "返回");
            assertTrue(back.isFinishing());
        }
        Activity history = Walk.tap(home, R.id.rl_my_history);
        Loopers.idleUntil(() -> history.findViewById(R.id.tv_no_collection).isShown());
        Walk.touch(history, "返回");
        assertTrue(history.isFinishing());
        // nor his courses: 我的课程 says so under its title
        Activity courses = Walk.tap(home, R.id.rl_my_course);
        // Needs the title and both empty-state lines at once.
        Loopers.idleUntil(() -> Screens.laidOutTexts(courses).containsAll(List.of("我的课程", "还没有开通课程", "可在课程列表中开通课程")));
        Walk.touch(courses, "返回");
        assertTrue(courses.isFinishing());
        // nor his enrolment: 模拟考试 → the exam under way → 查看详情 offers no 进入模考
        Activity mocks = com.hy.up91.android.edu.view.main.v2.MainV2FragmentTest.tapEntry((HomeActivty) home, R.string.beikao_home_entry_mock_exam);
        Loopers.idleUntil(() -> Screens.laidOutTexts(mocks).contains("模拟考试 十二月"));
        Activity mock = Walk.tap(mocks, com.up91.android.exercise.R.id.tv_see_detail);
        Loopers.idleUntil(() -> Screens.laidOutTexts(mock).contains("整卷 60 分钟"));
        // The exam detail must not offer "进入模考" to a user who is not enrolled.
        assertFalse(Screens.laidOutTexts(mock).contains("进入模考"));
        for (Activity back : new Activity[]{mock, mocks}) { // the detail's 返回, then the exam tabs'
            Walk.touch(back, "返回");
            assertTrue(back.isFinishing());
        }
    }
    @Test
    public void captchaAskedByTheAccountServiceIsShownRefreshedAndSubmitted() throws Exception {
        // Makes the account service ask for an identify code. It is removed in finally because the
        // seed outlives this test.
        server.seed("seed-account.json").put("identify_code_required", true);
        try {
            Activity login = signInFromTheStart();
            // Each captcha image the server hands out is recorded under IDENTIFY_CODES; the first
            // dialog goes with exactly one record.
            List<JSONObject> shown = server.stored(UcRoutes.IDENTIFY_CODES);
            Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && shown.size() == 1);
            Dialog captcha = ShadowDialog.getLatestDialog();
            ImageView image = captcha.findViewById(R.id.iv_verify_code);
            // the image from the stand-in, faded in over the placeholder
            Loopers.idleUntil(() -> image.getDrawable() instanceof TransitionDrawable
                    && ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);

            // Clicking the image asks for a new captcha, and a second record appears.
            image.performClick();
            Loopers.idleUntil(() -> shown.size() == 2);
            ((EditText) captcha.findViewById(R.id.register_input_verify_code)).setText(shown.get(1).getString("code"));
            captcha.findViewById(R.id.btn_submit).performClick();
            // Sign-in succeeds once login starts its next screen, with user 10001 signed in.
            Loopers.idleUntil(() -> shadowOf(login).getNextStartedActivity() != null);
            assertEquals(10001L, UCManager.getInstance().getCurrentUser().getUser().getUid());
        } finally {
            server.seed("seed-account.json").remove("identify_code_required");
        }
    }

    @Test
    public void captchaAskedAgainAfterCancelLeavesNoLoadingShown() throws Exception {
        // The flag is set and then removed in finally, as in the captcha test above.
        server.seed("seed-account.json").put("identify_code_required", true);
        try {
            Activity login = signInFromTheStart();
            Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog captcha = ShadowDialog.getLatestDialog();
            // Cancels the first captcha.
            captcha.findViewById(R.id.btn_cancle).performClick();
            // 登录 again without the code: the account service asks for it, and the same image shows again
            login.findViewById(R.id.btn_login).performClick();
            // The same dialog instance shows again after the second 登录.
            Loopers.idleUntil(captcha::isShowing);
            // The loading bar must not stay shown behind the captcha asked for again.
            assertFalse(login.findViewById(R.id.pb_loading).isShown());
        } finally {
            server.seed("seed-account.json").remove("identify_code_required");
        }
    }

    /** From the start, 登录 with the seeded user's account and password typed. */
    private Activity signInFromTheStart() throws Exception {
        // Opens the login screen from the launcher.
        Activity login = Walk.tap(Walk.launch(), R.id.btn_login);
        // Waits for the login session before typing, so the click below finds it in place.
        waitForLoginSession();
        type(login, R.id.et_account, "zhangsan");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Lets the login session that the start asked the account server for reach the login service. */
    private static void waitForLoginSession() {
        // Reads LoginHelper's private mLoginService by reflection.
        Object uc = ReflectionHelpers.getField(LoginHelper.getInstance(), "mLoginService");
        // Waits until that service's mSessionResult is no longer null.
        Loopers.idleUntil(() -> ReflectionHelpers.getField(uc, "mSessionResult") != null);
    }
    @Test
    public void qqSignInGoesHomeAndTellsTheBoundMobile() throws Exception {
        Activity login = Walk.tap(Walk.launch(), R.id.btn_login);
        // QQ sign-in from the login screen, taken through to the home screen.
        HomeActivty home = home(login, R.id.btn_qq_login);

        // the token goes out as the third-party token and the platform as such
        JSONObject signIn = server.stored(ThirdAuthRoutes.THIRD_LOGINS).get(0);
        // The third-party sign-in must name "qq" as its platform.
        assertEquals("qq", signIn.getString("source_plat"));
        // The third-party token sent must be the access token the QQ token route handed out first.
        assertEquals(server.stored(ThirdAuthRoutes.QQ_TOKENS).get(0).getString("access_token"), signIn.getString("third_access_token"));
        assertEquals(10002L, UCManager.getInstance().getCurrentUser().getUser().getUid());
        // Advances the main looper clock by 2 s before looking for the bound-mobile dialog tagged
        // HAS_BIND_DIALOG.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loopers.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("HAS_BIND_DIALOG") != null);
        DialogFragment bound = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HAS_BIND_DIALOG");
        // The message names the mobile already bound to this QQ account.
        assertEquals("已绑定手机：13800000002",
                ((TextView) bound.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void newQqUserBindsAMobileWithTheSmsCode() throws Exception {
        // Set for this test only and cleared in finally.
        System.setProperty("qq.account", "new_qq");
        try {
            HomeActivty home = home(Walk.tap(Walk.launch(), R.id.btn_login), R.id.btn_qq_login);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // the home screen opens the binding screen (among what it opens for a new user)
            Intent[] next = new Intent[1];
            // Passes over other screens the home starts until BindMobileActivity appears.
            Loopers.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                    && next[0].getComponent().getClassName().equals(BindMobileActivity.class.getName()));
            Activity bind = Screens.start(next[0]);
            type(bind, R.id.et_mobile, "13900000031");
            bind.findViewById(R.id.btn_get_sms).performClick();
            List<JSONObject> smses = server.stored(UcRoutes.SMSES);
            // Waits until the last SMS the server recorded is for the typed mobile.
            Loopers.idleUntil(() -> !smses.isEmpty() && "13900000031".equals(smses.get(smses.size() - 1).optString("mobile")));
            // The SMS request is sent with op_type "2".
            assertEquals("2", smses.get(smses.size() - 1).getString("op_type"));
            type(bind, R.id.et_verify, "123456");
            bind.findViewById(R.id.btn_bind).performClick();

            FragmentManager fm = ((FragmentActivity) bind).getSupportFragmentManager();
            // The binding is done once the dialog tagged HAS_BIND_DIALOG is added on the bind
            // screen.
            Loopers.idleUntil(() -> fm.findFragmentByTag("HAS_BIND_DIALOG") != null);
            // The first bound-mobile record must carry the signed-in uid and the typed mobile.
            JSONObject bound = server.stored(ThirdAuthRoutes.BOUND_MOBILES).get(0);
            assertEquals(UCManager.getInstance().getCurrentUser().getUser().getUid(), bound.getLong("user_id"));
            assertEquals("13900000031", bound.getString("mobile"));
            AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("HAS_BIND_DIALOG")).getDialog();
            // The dialog's positive button finishes the bind screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(bind.isFinishing());

            // 我的 → 个人信息: the new user's own record, as the account server knows the user
            home.findViewById(R.id.radio_mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.rl_personal_info).performClick();
            // As above, waits through other starts until PersonalInfoActivity starts.
            Loopers.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                    && next[0].getComponent().getClassName().equals(PersonalInfoActivity.class.getName()));
            Activity info = Screens.start(next[0]);
            // The expected nickname is the one the server stored for the bound user's uid.
            String nick = server.stored(UcRoutes.USERS).stream().filter(u -> u.optLong("user_id") == bound.optLong("user_id"))
                    .findFirst().get().getString("nick_name");
            Loopers.idleUntil(() -> nick.equals(((TextView) info.findViewById(R.id.tv_nick_name)).getText().toString()));
            // The mobile just bound shows on the personal info screen.
            assertEquals("13900000031", ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());
        } finally {
            System.clearProperty("qq.account");
        }
    }

    /** Taps the sign-in and goes on to the home screen, through the first-time choice if the app opens it (as Walk.home). */
    private static HomeActivty home(Activity login, int id) throws Exception {
        // Clicks the given sign-in button, then follows the screen it starts.
        login.findViewById(id).performClick();
        Activity next = Walk.next(login);
        // A first-time sign-in goes through CoursePackageActivity, where the first package is
        // chosen.
        if (next instanceof CoursePackageActivity) {
            next = Walk.choose(next, 0);
        }
        HomeActivty home = (HomeActivty) next;
        // Waits until a current course is recorded, then runs what is pending on the main looper.
        Loopers.idleUntil(() -> UserStudyRecord.getCurrentCourse() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
