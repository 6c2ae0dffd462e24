/*
 * Follows a new user from sign-in through the first-time choice of the exam subject to home. Both
 * tests relaunch the app before the choice is made, to check that the splash sends the user back
 * to the choice. The first checks what choosing a subject sets on home: the course, the header,
 * special mode, the switch icon and the online params. The second checks that the reopened list
 * does not double its subjects once its reload finishes.
 */
package com.hy.up91.android.edu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StandInServer;

/** The first-time choice of the exam subject, from the launcher through sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CoursePackageActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void aNewUserChoosesTheSubjectAndGoesHomeWithItsFirstCourse() throws Exception {
        // For a user without a subject, sign-in ends on the choice screen, which is returned here.
        Activity choice = Walk.signIn();
        assertEquals(CoursePackageActivity.class, choice.getClass());
        // the app started again before the choice: the splash goes to the choice again
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Screens.start runs the launcher's splash; Screens.next waits up to 5 seconds for the
        // screen it starts next.
        assertEquals(CoursePackageActivity.class.getName(),
                Screens.next(Screens.start(launch), Duration.ofSeconds(5)).getComponent().getClassName());

        ListView list = choice.findViewById(R.id.lv_course_package);
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Picks the entry at index 1; home must then show that subject's first course.
        Activity home = Walk.choose(choice, 1);

        assertEquals(HomeActivty.class, home.getClass());
        TextView course = home.findViewById(R.id.tv_current_course);
        Loopers.idleUntil(() -> "中级财务管理".equals(course.getText().toString()));
        assertEquals("中级会计职称", ((TextView) home.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(AppConfig.isSpecialMode);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_switch_special).getVisibility());
        // Reaching home also loads the online params.
        Loopers.idleUntil(() -> "xiaoneng".equals(OnlineParamUtils.getParamValueWithParamName("css")));
    }

    @Test
    public void theChoiceOpenedAgainListsEachSubjectOnce() throws Exception {
        Activity choice = Walk.signIn();
        ListView list = choice.findViewById(R.id.lv_course_package);
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the app started again before the choice: the stored subjects show, then the reload replaces them
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starts the choice screen that the relaunched splash asked for.
        Activity again = Screens.start(Screens.next(Screens.start(launch), Duration.ofSeconds(5)));
        ListView shown = again.findViewById(R.id.lv_course_package);
        // Two both before and after settling; a reload that appended to the stored subjects would
        // show four.
        assertEquals(2, shown.getAdapter().getCount());
        Screens.settle();
        assertEquals(2, shown.getAdapter().getCount());
    }
}
