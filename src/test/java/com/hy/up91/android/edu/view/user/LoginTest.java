/*
 * Drives the sign-in, SMS registration and sign-out screens under Robolectric against a local HTTP
 * server that StandInServer starts before each test, after which AppChain sets up the app's
 * services and account client. Each test builds or follows screens, types into their fields and
 * clicks, then polls the main looper until a next screen is started or a toast appears. Outcomes
 * are read from the started intents, toasts, the account client's current user and the records the
 * server stored. tearDown forces a logout so that no signed-in user carries over into the next
 * test.
 */
package com.hy.up91.android.edu.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.view.activity.CoursePackageActivity;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.activity.SettingActivity;
import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.hy.up91.android.edu.service.model.LoginSolutionType;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.UcRoutes;

/** Sign-in, registration and sign-out screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so that tests can read what the server stored, such as session logins and SMS records.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The forced logout clears the account client's current user, so every test starts signed
        // out; the null-user check in the wrong-password test relies on this.
        UCManager.getInstance().logoutForce();
    }

    /**
     * Throws ClassCastException if the view is not an EditText, and NullPointerException if the
     * screen has no view with that id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Polls the main looper until the screen has started something or a toast is up. */
    private static Intent waitForResult(Activity activity) throws InterruptedException {
        // Runs at most 600 rounds with a 50 ms sleep each, so it gives up after about 30 seconds.
        // Each round first runs the main looper's queued work, so callbacks posted from network
        // threads are delivered.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A toast with no started screen returns null, and the error-path test relies on this.
            // A started screen returns its intent whether or not a toast is also up.
            if (next != null || ShadowToast.getLatestToast() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // A timeout also returns null, so callers cannot tell it apart from the toast-only case.
        return null;
    }

    /** Lets the login session that the start asked the account server for reach the login service. */
    private void waitForSession() throws Exception {
        // Reads the private login service of the account component's LoginHelper singleton by
        // reflection. A missing field makes getDeclaredField throw NoSuchFieldException, which
        // fails the test.
        java.lang.reflect.Field service = com.nd.sdp.android.account.component.LoginHelper.class.getDeclaredField("mLoginService");
        service.setAccessible(true);
        Object uc = service.get(com.nd.sdp.android.account.component.LoginHelper.getInstance());
        java.lang.reflect.Field session = uc.getClass().getDeclaredField("mSessionResult");
        session.setAccessible(true);
        // Uses the same bound of about 30 seconds as waitForResult, but returns quietly if the
        // session never arrives.
        for (int i = 0; i < 600 && session.get(uc) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void seededUserSignsInAndGoesHome() throws Exception {
        // setup() takes the activity through create, start and resume, so its start-up request for
        // a login session has already been made.
        Activity login = Robolectric.buildActivity(AucLoginActivity.class).setup().get();
        // Waits for that session before clicking, so that the login goes through it; the stored
        // session logins below check this.
        waitForSession();
        type(login, R.id.et_account, "zhangsan");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();

        Intent next = waitForResult(login);
        // The latest toast text is the assertion message, so a failed sign-in reports the error
        // the screen showed.
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        // home, or the first-time choice of the exam subject while the user has chosen none
        assertEquals(SplashActivity.afterSignIn(login).getComponent(), next.getComponent());
        assertTrue(login.isFinishing());
        // The account client now holds the seeded user's uid.
        assertEquals(10001L, UCManager.getInstance().getCurrentUser().getUser().getUid());
        // the login went in the start's session, its fields DES-encrypted with the session key
        List<JSONObject> sessionLogins = server.stored(UcRoutes.SESSION_LOGINS);
        assertFalse(sessionLogins.isEmpty());
        // Reads the last stored entry, which is the newest login the server received.
        assertEquals("zhangsan", sessionLogins.get(sessionLogins.size() - 1).getString("login_name"));
        // Compared through the enum's ordinal because the provider returns the solution type as a
        // number.
        assertEquals(LoginSolutionType.ACCOUNT.ordinal(), (int) AuthProvider.INSTANCE.getLoginSolutionType());
    }

    @Test
    public void wrongPasswordOrShortAccountStaysOnLoginWithAMessage() throws Exception {
        Activity login = Robolectric.buildActivity(AucLoginActivity.class).setup().get();
        type(login, R.id.et_account, "abc");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // A three-character account is rejected before any request is sent, so the toast is
        // checked right after the click with no looper wait.
        assertEquals(login.getString(R.string.wrong_account_length), ShadowToast.getTextOfLatestToast());

        // Clearing the length warning makes waitForResult wait for the next toast instead of
        // returning at once.
        ShadowToast.reset();
        type(login, R.id.et_account, "zhangsan");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Null means a toast came up, or the wait ran out, without any screen being started.
        assertNull(waitForResult(login));
        // the start sets LoginType.UC: UC's password error is shown as it is, with no AUC retry
        assertEquals("password not correct", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(UCManager.getInstance().getCurrentUser());
    }

    @Test
    public void registrationSendsTheSmsCodeAndOpensVerification() throws Exception {
        Activity register = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        type(register, R.id.et_mobile, "13900000011");
        type(register, R.id.et_password, "pass1111");
        // Asking for the SMS code is the step that leads on to verification.
        register.findViewById(R.id.btn_get_sms).performClick();

        Intent next = waitForResult(register);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals("com.hy.up91.android.edu.view.user.SmsVerifyActivity", next.getComponent().getClassName());
        // The mobile number and password are passed to verification inside a bundle, not as
        // top-level extras.
        Bundle bundle = next.getBundleExtra("register_mobile_intent");
        assertEquals("13900000011", bundle.getString("register_mobile"));
        assertEquals("pass1111", bundle.getString("register_password"));
        // Exactly one SMS record is stored, so the click sent a single request.
        assertEquals(1, server.stored(UcRoutes.SMSES).size());
    }

    @Test
    public void signOutLeavesForTheGuideAndEachUserKeepsTheirOwnSpecial() throws Exception {
        // zhangsan chooses 中级会计职称 and signs out
        signOut((HomeActivty) Walk.choose(Walk.signIn(), 1));
        // a new user registers on the guide: the first-time choice, where they choose 初级会计职称
        Activity register = Walk.tap(started(GuideActivity.class), R.id.btn_register);
        type(register, R.id.et_mobile, "13900000041");
        type(register, R.id.et_password, "pass4444");
        register.findViewById(R.id.btn_get_sms).performClick();
        Activity sms = started(SmsVerifyActivity.class);
        type(sms, R.id.et_verify, "123456");
        sms.findViewById(R.id.btn_register).performClick();
        // Verification finishes its screen on success, and only then is its result handed back.
        Loopers.idleUntil(sms::isFinishing);
        // The register screen's pending for-result start is answered by hand with result code 1000
        // and no data.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, 1000, null);
        // Index 0 here and index 1 for the first user pick different specials on the first-time
        // choice; Walk.choose returns the screen reached, which is cast to home.
        HomeActivty fresh = (HomeActivty) Walk.choose(started(CoursePackageActivity.class), 0);
        // the new user has answered none of the course's questions (the answers on zhangsan's home are his)
        Loopers.idleUntil(() -> Screens.laidOutTexts(fresh).containsAll(java.util.Arrays.asList("第一章 总论", "已答 0/40")));
        signOut(fresh);
        // 登录 again as zhangsan: home has his special's first course
        Activity login = Walk.tap(started(GuideActivity.class), R.id.btn_login);
        type(login, R.id.et_account, "zhangsan");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        started(HomeActivty.class);
        // Home loads its current course asynchronously, so the course id is read only after that
        // load has finished.
        Loopers.idleUntil(() -> UserStudyRecord.getCurrentCourse() != null);
        assertEquals(201, UserStudyRecord.getCourseId());
        // Both the course and the special must be those the first user chose, not the newer
        // user's.
        assertEquals("中级会计职称", SpecialRecord.INSTANCE.getCurrentSpecial().getTitle());
    }

    /** Once home has the course: 我的 → 设置 → 退出登录. */
    private static void signOut(HomeActivty home) throws Exception {
        // Waits until home has a current course before switching tabs.
        Loopers.idleUntil(() -> UserStudyRecord.getCurrentCourse() != null);
        home.findViewById(R.id.radio_mine).performClick();
        // Runs the tab switch so that the settings row exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rl_setting).performClick();
        Activity settings = started(SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        // Checked straight after the click: the user state is already logged out and settings is
        // already finishing.
        assertFalse(AssistModule.INSTANCE.getUserState().isLogin());
        assertTrue(settings.isFinishing());
    }

    /** The next started screen of this class, started (screens that others started before it are passed over). */
    private static Activity started(Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] next = new Intent[1];
        // Each poll pops one intent from the application's started queue, so intents for other
        // screens are consumed and dropped until one names the wanted class.
        Loopers.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return Screens.start(next[0]);
    }
}
