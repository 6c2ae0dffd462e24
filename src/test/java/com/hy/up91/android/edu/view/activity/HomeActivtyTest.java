package com.hy.up91.android.edu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.view.fragment.LeftDrawerFragment;
import com.hy.up91.android.edu.view.fragment.MainWrapperFragment;
import com.hy.up91.android.edu.view.fragment.MyTabFragment;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.StandInServer;

/** The home shell, reached from the app's start through sign-in, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivtyTest {

    /**
     * Each test gets a started server, an initialised account and an active Wi-Fi network.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set through reflection so the info's type name reads WIFI as well as its type constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /**
     * Fails unless the intent targets HomeActivty; builds it through setup and visible, then idles
     * the main looper so posted fragment transactions run before the caller looks.
     */
    private static FragmentActivity openHome(Intent intent) {
        assertEquals(HomeActivty.class.getName(), intent.getComponent().getClassName());
        FragmentActivity home = Robolectric.buildActivity(HomeActivty.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The tabs are fragments that stay in the manager, so the one whose menu is visible counts as
     * shown; returns null when none of that type is.
     */
    private static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isMenuVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheMainPageAndSwitchesTabs() throws Exception {
        Walk.home();
        // the app started again from its launcher: the splash of a signed-in user goes on to home
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Home is opened from the relaunched splash's intent, not the one Walk.home reached.
        FragmentActivity home = openHome(Screens.next(Screens.start(launch), Duration.ofSeconds(5)));

        assertNotNull(shown(home, MainWrapperFragment.class));
        assertTrue(((android.widget.RadioButton) home.findViewById(R.id.radio_refresh_question)).isChecked());

        home.findViewById(R.id.radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyTabFragment mine = shown(home, MyTabFragment.class);
        assertNotNull(mine);
        // the nickname of the user's personal info, once that has loaded (the login name stands there until then)
        TextView name = mine.getView().findViewById(R.id.tv_user_name);
        // The personal info is loaded asynchronously; refreshData rebinds the tab so the nickname
        // replaces the login name.
        Loopers.idleUntil(() -> com.nd.android.lesson.course.cache.PersonalInfoCache.getPersonalInfo() != null);
        mine.refreshData();
        assertEquals("张三", name.getText().toString());

        home.findViewById(R.id.radio_classroom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(home, com.hy.up91.android.edu.view.fragment.ClassroomTabFragment.class));
    }

    @Test
    public void mainPageShowsTheCurrentCourseOfTheSpecialWhichATapSwitches() throws Exception {
        // the special the user chose on the first-time choice; its first course is current
        FragmentActivity home = Walk.home();
        // The special's first course is current after the walk; the text fills in once courses
        // load.
        TextView course = home.findViewById(R.id.tv_current_course);
        Loopers.idleUntil(() -> course.getText().length() > 0);
        assertEquals("初级会计实务", course.getText().toString());
        // a tap on it opens the switcher of the special's courses; 经济法基础 becomes current
        course.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The course switcher is a dialog fragment found under the tag "special_list_dialog".
        LeftDrawerFragment switcher = (LeftDrawerFragment) home.getSupportFragmentManager().findFragmentByTag("special_list_dialog");
        RecyclerView courses = switcher.getDialog().findViewById(R.id.rv_drawer_courses);
        // Waits for both courses and for the second row to be bound before tapping it.
        Loopers.idleUntil(() -> courses.getAdapter().getItemCount() == 2 && courses.findViewHolderForAdapterPosition(1) != null);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        Loopers.idleUntil(() -> "经济法基础".equals(course.getText().toString()));
        // The switch is also recorded as the user's study course: 102 for the second course.
        assertEquals(102, UserStudyRecord.getCourseId());
        // home's knowledge points are the new course's
        Loopers.idleUntil(() -> Screens.laidOutTexts(home).containsAll(java.util.Arrays.asList("第二章 会计法律制度", "已答 12/60")));
    }

    @Test
    public void homeInitialisesTheCustomerServiceChatForTheSignedInUser() throws Exception {
        // The returned server is used to read the trail entries that the chat SDK posts.
        StandInServer server = StandInServer.start();
        Walk.home();

        // the chat SDK, set up and signed in as the user, reports the home page as the user's trail
        JSONObject trail = null;
        // Polls for up to 30 seconds, idling the main looper and sleeping 20 ms each round,
        // because the SDK posts from its own threads.
        long end = System.currentTimeMillis() + 30_000;
        while (trail == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The stored list is locked while it is read, since other threads may add to it
            // meanwhile.
            synchronized (server.stored("trail")) {
                for (JSONObject t : server.stored("trail")) {
                    // Only trail entries for the home page URL count; the last one found is kept.
                    if (AppConfig.keWebsite.equals(t.optString("url"))) {
                        trail = t;
                    }
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("no home page trail", trail);
        // The site id reported is the app's variant.
        assertEquals(AppConfig.appVariant, trail.getString("siteid"));
        // signed in under the chat id the lesson server gave, with the nickname of the personal info
        assertTrue(trail.getString("uid"), trail.getString("uid").matches(".*_\\d+"));
        assertTrue(trail.getString("uname"), trail.getString("uname").startsWith("张三_"));
    }
}
