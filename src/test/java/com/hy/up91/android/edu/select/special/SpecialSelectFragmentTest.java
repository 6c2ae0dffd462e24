/*
 * Walks the special switch on home's question tab and checks that a new special and its first
 * course reach every place that shows them. The mine tab is opened first, so that it exists before
 * the switch and has to be updated rather than built fresh. The picker is a dialog fragment in
 * MainWrapperFragment's child manager. Its three nested lists are bound asynchronously, so each
 * row is awaited before it is tapped.
 */
package com.hy.up91.android.edu.select.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.fragment.MainWrapperFragment;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Home's special switch: the picker of the site map's groups, the special's first course after it, and 我的's special. */
@RunWith(RobolectricTestRunner.class)
public class SpecialSelectFragmentTest {

    /**
     * A server is started and the account set up before every test; the forced logout afterwards
     * keeps the signed-in state from leaking into other test classes.
     */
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
    public void theSwitchPicksAnotherSpecialAndItsFirstCourse() throws Exception {
        HomeActivty home = Walk.home();
        // the mine tab is built before the switch
        home.findViewById(R.id.radio_mine).performClick();
        // Back to the question tab, where the switch image lives.
        home.findViewById(R.id.radio_refresh_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the switch shows an image a user can see to tap
        assertNotNull(((ImageView) home.findViewById(R.id.iv_switch_special)).getDrawable());
        home.findViewById(R.id.iv_switch_special).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // get() throws if home holds no MainWrapperFragment, failing the test at this point.
        MainWrapperFragment main = (MainWrapperFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainWrapperFragment).findFirst().get();
        SpecialSelectFragment picker = (SpecialSelectFragment) main.getChildFragmentManager().findFragmentByTag(SpecialSelectFragment.TAG);
        RecyclerView types = picker.getDialog().findViewById(R.id.rv_special_types);
        // Position 1 is the second special type; waiting until its holder is bound avoids a null
        // row.
        Loopers.idleUntil(() -> types.findViewHolderForAdapterPosition(1) != null);
        // Checking that type loads its groups into the second list.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_special_type).performClick();
        RecyclerView groups = picker.getDialog().findViewById(R.id.rv_special_groups);
        Loopers.idleUntil(() -> groups.findViewHolderForAdapterPosition(1) != null);
        // Each group row holds its own RecyclerView of options; position 0 of the second group's
        // options is the special that gets picked.
        RecyclerView options = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gv_options);
        Loopers.idleUntil(() -> options.findViewHolderForAdapterPosition(0) != null);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ctv_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The header changes at once, but the course comes from a later load, hence the poll that
        // follows.
        assertEquals("中级会计职称", ((TextView) home.findViewById(R.id.tv_header_title)).getText().toString());
        TextView course = home.findViewById(R.id.tv_current_course);
        Loopers.idleUntil(() -> "中级财务管理".equals(course.getText().toString()));
        // Reopening the mine tab shows whether the tab built before the switch now shows the new
        // special.
        home.findViewById(R.id.radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中级会计职称", ((TextView) home.findViewById(R.id.tv_current_special)).getText().toString());
    }
}
