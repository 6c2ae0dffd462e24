/*
 * Checks the ApiServiceHolder that EduInjector puts into fragments, using Probe fragments that
 * hand it out, and runs two of its APIs against the StandInServer. Each test first waits for the
 * app's init chain. The refresh-question test then signs in and reaches home, so the request has a
 * user and a current course. The special-list test adds a package to the seeded list for the
 * length of the test and removes it again in finally.
 */
package com.hy.up91.android.edu.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.di.component.EduInjector;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.activeandroid.query.Select;
import com.hy.up91.android.edu.service.model.Special;
import com.up91.android.exercise.service.model.RefreshQuestion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * Jobs on the service holder that the app's component injects into its fragments (ServiceModule's
 * bindings): the home page's refresh questions and the special list.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectedServicesTest {

    /**
     * A fragment with no layout whose only use is to receive the injection and give back its
     * holder. It is never attached to an activity.
     */
    public static class Probe extends EduBaseFragment {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initialize(Bundle savedInstanceState) {
        }

        /**
         * Exposes the base fragment's getService to the test, so the injected holder can be
         * compared and called.
         */
        ApiServiceHolder holder() {
            return getService();
        }
    }

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @Test
    public void injectedServiceFetchesTheRefreshQuestionWithTheStudyProgress() throws Exception {
        // the signed-in user's spread of their course
        com.hy.up91.android.edu.Walk.home();
        Probe first = new Probe();
        Probe second = new Probe();
        // Two separate fragments are injected. Getting the same instance back in both shows the
        // holder is shared, not built per fragment.
        EduInjector.EduInjectorHolder.getInstance().injectFragment(first);
        EduInjector.EduInjectorHolder.getInstance().injectFragment(second);
        // one holder per component
        assertTrue(first.holder() == second.holder());

        // toBlocking().first() waits on the RxJava observable for its first item, so the request
        // has finished before the asserts read the result.
        RefreshQuestion rq = first.holder().getCourseQuestionApi()
                .fetchRefreshQuestion(null, 0, 0, 0).toBlocking().first();
        assertEquals(62.5f, rq.getPredictScore(), 0.001f);
        assertEquals("第一章 总论", rq.getRefreshProcess().getChapterName());
    }

    /**
     * This build (com.up591.android) lists only its own exam packages (118, 137, 12), not the
     * server's others, and the stored list is replaced by what it lists.
     */
    @Test
    public void specialListKeepsOnlyThisBuildsPackages() throws Exception {
        // the server also lists a package of another build (32)
        JSONArray all = StandInServer.start().seed("seed-app.json").getJSONArray("specials");
        // Copies the first seeded special, gives the copy Id 32 and appends it to the array the
        // server lists. The finally block removes it again by its last index, so later tests see
        // the seed unchanged.
        all.put(new JSONObject(all.getJSONObject(0).toString()).put("Id", 32));
        try {
            // An empty Special saved before the fetch must be gone afterwards, which the second
            // assert on the table checks: the stored list is replaced, not merged.
            new Special().save();
            Probe probe = new Probe();
            EduInjector.EduInjectorHolder.getInstance().injectFragment(probe);
            List<Special> specials = probe.holder().getSpecialListApi().fetchSpecials(0, 20).toBlocking().first();
            // Only 118 and 137 come back; the added package 32 is dropped.
            assertEquals(Arrays.asList(118, 137), packageIds(specials));
            assertEquals(Arrays.asList(118, 137), packageIds(new Select().from(Special.class).execute()));
        } finally {
            all.remove(all.length() - 1);
        }
    }

    /**
     * Keeps the list's order, so the asserts check order as well as members.
     */
    private static List<Integer> packageIds(List<Special> specials) {
        List<Integer> ids = new ArrayList<>();
        for (Special s : specials) {
            ids.add(s.getPackageId());
        }
        return ids;
    }
}
