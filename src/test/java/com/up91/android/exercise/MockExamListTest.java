/*
 * Drives CurrentMockExamPresenter directly against a local StandInServer under Robolectric, and
 * records every view callback in a ListView fake so the tests can check both order and content.
 * Before each test, signedIn sets up the app context and account manager and installs a user state
 * with user id 42 and whatever courseId holds. Each test then starts a load and calls waitFor,
 * which pumps the main looper until the view reports "finish". The first test covers the current
 * list, then a paged history load after a race answer is posted to the server's store. The second
 * switches to course 9 and expects the retry path with nothing listed.
 */
package com.up91.android.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.logging.NoOpLogConfig;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;
import com.up91.android.exercise.mock.current.CurrentMockExamContract;
import com.up91.android.exercise.mock.current.CurrentMockExamPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Mock-exam list: the presenter of the current and history tabs loads the lists from the lesson API. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MockExamListTest {

    /** Records what the presenter shows, as the tab fragments do. */
    static class ListView implements CurrentMockExamContract.ExamListView {
        /**
         * Callback names in the order they arrived; waitFor polls this list for "finish", and the
         * tests assert on its first entry and on membership.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Stays null until showExams runs, which is what the empty-course test checks; showExams
         * copies its argument so later changes to the presenter's list don't alter what was
         * recorded.
         */
        List<SimulateExam> exams;
        int total;
        String error;

        @Override public void showExams(List<SimulateExam> exams) { this.exams = new ArrayList<>(exams); calls.add("show"); }
        /**
         * Not recorded in calls, so only this field shows that a total arrived.
         */
        @Override public void setTotalCount(int totalCount) { total = totalCount; }
        @Override public void onLoadStart() { calls.add("start"); }
        @Override public void setPresenter(CurrentMockExamPresenter presenter) { calls.add("presenter"); }
        /**
         * Keeps the latest message only, and also marks the call so the order can be checked.
         */
        @Override public void onError(String msg) { error = msg; calls.add("error"); }
        @Override public void onFinish() { calls.add("finish"); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onRetry() { calls.add("retry"); }
    }

    /**
     * The anonymous user state reads this field on every getCourseId call, so changing it before a
     * load (as the empty-course test does) changes the course that load asks for. JUnit builds a
     * fresh instance per test, so each test starts at 8.
     */
    private int courseId = 8;

    @Before
    public void signedIn() {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        // The user state answers a fixed user id and the current courseId; other settings come
        // from NoOpLogConfig.
        AssistModule.INSTANCE.setUserState(new NoOpLogConfig() {
            @Override public long getUserId() { return 42L; }
            @Override public int getCourseId() { return courseId; }
        });
    }

    @After
    public void tearDown() {
        // Pairs with the init in signedIn, so each test sets up its own account manager.
        UCManager.releaseInstance();
    }

    private static void waitFor(ListView view) throws InterruptedException {
        // At most 1500 rounds of idling plus a 20 ms sleep, roughly 30 s, stopping as soon as
        // "finish" is recorded; idling the main looper lets results posted from background work
        // reach the view.
        for (int i = 0; i < 1500 && !view.calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure message is the calls list, so a timeout shows which callbacks did arrive.
        assertTrue(view.calls.toString(), view.calls.contains("finish"));
    }

    @Test
    public void currentAndHistoryTabsShowTheCourseExams() throws Exception {
        ListView current = new ListView();
        CurrentMockExamPresenter presenter = new CurrentMockExamPresenter(current);
        presenter.loadCurrent();
        waitFor(current);
        // setPresenter has to be the first thing the view hears, before loading starts.
        assertEquals("presenter", current.calls.get(0));
        assertEquals(1, current.exams.size());
        assertEquals("Mock exam, December", current.exams.get(0).getTitle());
        assertNull(current.error);

        ListView history = new ListView(); // the history lists the mocks that the user (here none signed in) sat
        // The history depends on stored answers: one answer for race 590 is posted before the page
        // load, so the page should report a total of 1 and list 590.
        StandInServer.start().stored("race_answers").add(new org.json.JSONObject("{raceId: 590, UserId: 0, userAnswers: [{q: 1001, a: [A]}]}"));
        // A new presenter with its own view, so the history's callbacks don't mix with the current
        // list's.
        new CurrentMockExamPresenter(history).loadPage(1, 20);
        waitFor(history);
        assertEquals(1, history.total);
        assertEquals(590, history.exams.get(0).getId());
    }

    /** A course without mock exams shows the empty state and lists nothing. */
    @Test
    public void aCourseWithoutExamsShowsTheEmptyState() throws Exception {
        // Set before the presenter is built, so the load asks for course 9 instead of 8.
        courseId = 9;
        ListView view = new ListView();
        new CurrentMockExamPresenter(view).loadCurrent();
        waitFor(view);
        // The empty state comes through onRetry, not showExams, which is why exams stays null.
        assertTrue(view.calls.toString(), view.calls.contains("retry"));
        assertNull(view.exams);
    }
}
