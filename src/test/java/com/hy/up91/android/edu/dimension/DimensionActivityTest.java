/*
 * Signs in, reaches home and checks that the next screen home starts is DimensionActivity. It then
 * answers two questions and checks what the StandInServer stores. The server's stored dimensions
 * are emptied first, so the user has answered none when home loads. check waits for each row and
 * option view holder to be bound before clicking, since RecyclerView binds them only on layout
 * passes. The account is force-logged out after the test.
 */
package com.hy.up91.android.edu.dimension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;
import server.StartRoutes;

/** The dimension survey that home opens for a user who has answered none. */
@RunWith(RobolectricTestRunner.class)
public class DimensionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void homeOpensTheSurveyAndTheAnswersAreSaved() throws Exception {
        server.stored(StartRoutes.DIMENSIONS).clear();
        // Walk.home waits until the personal info has loaded, so the survey is the activity home
        // starts next.
        Activity survey = Walk.next(Walk.home());
        assertEquals(DimensionActivity.class, survey.getClass());
        RecyclerView dimensions = survey.findViewById(R.id.rl_dimensions);
        // Rows and options are zero-based adapter positions: row 1 option 1, then row 2 option 0.
        check(dimensions, 1, 1); // 您的学历: 本科
        check(dimensions, 2, 0); // 您的备考目的: 求职
        survey.findViewById(R.id.tv_ensure).performClick();

        // The same stored list fills as the saves arrive, so the test polls its size until both
        // answers are in.
        List<JSONObject> saved = server.stored(StartRoutes.DIMENSIONS);
        Loopers.idleUntil(() -> saved.size() == 2);
        // Option position 1 was saved as "2" and position 0 as "1": here each saved value is one
        // more than the clicked position.
        assertEquals("2", saved.get(0).getString("dimension_value"));
        assertEquals("1", saved.get(1).getString("dimension_value"));
        // The toast is read only once the survey is finishing, after the save.
        Loopers.idleUntil(survey::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static void check(RecyclerView dimensions, int row, int option) {
        Loopers.idleUntil(() -> dimensions.findViewHolderForAdapterPosition(row) != null);
        RecyclerView options = dimensions.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.gv_options);
        Loopers.idleUntil(() -> options.findViewHolderForAdapterPosition(option) != null);
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.ctv_tag).performClick();
        // Drains the main looper so the click's effects land before the next row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
