package com.up91.android.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.logging.NoOpLogConfig;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;
import com.up91.android.exercise.action.BooleanCheckAction;
import com.up91.android.exercise.action.BooleanResultAction;
import com.up91.android.exercise.action.ExerciseSerialAction;
import com.up91.android.exercise.action.PaperInfoAction;
import com.up91.android.exercise.action.PaperStatisticsListAction;
import com.up91.android.exercise.action.RaceStatisticsAction;
import com.up91.android.exercise.action.RankListAction;
import com.up91.android.exercise.action.RequestBooleanAction;
import com.up91.android.exercise.action.UserRaceStateAction;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.paper.PaperInfo;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.race.RaceStatistics;
import com.up91.android.exercise.service.model.race.Rank;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.view.common.CommonConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.StandInServer;

/**
 * The exercise module's jobs through their actions and services (the calls their screens make),
 * against the stand-in server (ExerciseRoutes, seed-exercise.json: race 301 and paper 501 over questions
 * 1001-1003 whose answers are A, B, C).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ExerciseJobsTest {

    private static final int COURSE = 8;
    private static final int RACE = 301;
    private static final int PAPER = 501;

    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void signedIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // as the app's start does: the account SDK (the HTTP client asks it for the signed-in user)
        // and the storage
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        ActiveAndroid.initialize(app);
        AssistModule.INSTANCE.setUserState(new NoOpLogConfig() {
            @Override
            public long getUserId() {
                return 42L;
            }

            @Override
            public int getCourseId() {
                return COURSE;
            }
        });
        CommonConfig.setScreenSize(0, 0);
    }

    @After
    public void tearDown() {
        UCManager.releaseInstance();
    }

    private static RequestAnswer answer(int questionId, String option) {
        return new RequestAnswer(questionId, new ArrayList<>(Arrays.asList(option)), 20);
    }

    private static int posted(String store, String key, int id) {
        int n = 0;
        for (org.json.JSONObject post : server.stored(store)) {
            n += String.valueOf(post.opt(key)).equals(String.valueOf(id)) ? 1 : 0;
        }
        return n;
    }

    /** Race exercise: start, the race's serial (kept locally), answers saved, end; the status follows. */
    @Test
    public void raceExerciseStartsLoadsSavesAndEnds() throws Exception {
        RequestBooleanResult started = (RequestBooleanResult) new BooleanResultAction(COURSE, RACE).execute();
        assertTrue(started.getResult());

        ExerciseSerial serial = (ExerciseSerial) new ExerciseSerialAction(COURSE, RACE).execute();
        assertEquals(Arrays.asList(1001, 1002, 1003), serial.getQuestionIds());
        ExerciseSerial stored = new Select().from(ExerciseSerial.class).where("raceId=?", RACE).executeSingle();
        assertNotNull("the serial is kept in the local DB", stored);
        assertEquals("42", stored.getUid());

        ArrayList<RequestAnswer> answers = new ArrayList<>(Arrays.asList(answer(1001, "A"), answer(1002, "D")));
        RequestBooleanResult saved = (RequestBooleanResult) new RequestBooleanAction(COURSE, RACE, answers).execute();
        assertTrue(saved.getResult());
        assertEquals(1, posted("race_answers", "raceId", RACE));

        assertTrue(((RequestBooleanResult) new BooleanCheckAction(COURSE, RACE).execute()).getResult());
        UserRaceState state = (UserRaceState) new UserRaceStateAction(COURSE, RACE).execute();
        assertEquals(4, state.getStatus()); // handed in while the race is under way
        assertEquals(2, state.getSubDoneCount());
    }

    /** Race result: the statistics count the answers the user posted; the rank list ends with the caller's own. */
    @Test
    public void raceResultCountsThePostedAnswers() throws Exception {
        new RequestBooleanAction(COURSE, 302, new ArrayList<>(Arrays.asList(
                answer(1001, "A"), answer(1002, "B"), answer(1003, "A")))).execute();

        RaceStatistics statistics = (RaceStatistics) new RaceStatisticsAction(302).execute();
        assertEquals(2, statistics.getUserCorrectCount());
        assertEquals(3, statistics.getTotalQuestionCount());

        @SuppressWarnings("unchecked")
        List<Rank> ranks = (List<Rank>) new RankListAction(302, 20).execute();
        assertEquals("Ann", ranks.get(0).getNickName());
        // the caller is ranked by the answers it posted; not found under the app's user id (no sign-in here),
        // its own rank is added at the end
        assertEquals(2, ranks.get(ranks.size() - 1).getSubCorrectCount());
    }

    /** Paper exercise: the paper's parts and scores load, and the answer pages are submitted. */
    @Test
    public void paperExerciseLoadsPartsAndSubmitsPages() throws Exception {
        PaperInfo info = (PaperInfo) new PaperInfoAction(PAPER, false, 0, false, false).execute();
        assertEquals(Arrays.asList(1001, 1002, 1003), info.getQuestionIds());
        assertEquals(Arrays.asList("Single choice"), info.getPaperPartTitle());
        assertEquals(3, info.getQuestionScoreList().size());

        int before = posted("paper_answers", "paperId", PAPER);
        assertTrue(PaperManager.submitPaperAnswer(COURSE, PAPER,
                Arrays.asList(answer(1001, "A"), answer(1002, "B")), false, false));
        assertEquals(before + 1, posted("paper_answers", "paperId", PAPER));
    }

    /** Paper result: the score is the sum of the scores of the questions answered right. */
    @Test
    public void paperResultScoresTheRightAnswers() throws Exception {
        PaperManager.submitPaperAnswer(COURSE, PAPER,
                Arrays.asList(answer(1001, "A"), answer(1002, "B"), answer(1003, "D")), false, false);

        @SuppressWarnings("unchecked")
        List<PaperStatistics> results = (List<PaperStatistics>) new PaperStatisticsListAction(
                new ArrayList<>(Arrays.asList(PAPER)), 0).execute();
        assertEquals(1, results.size());
        assertEquals(20f, results.get(0).getUserScore(), 0.01f);
        assertEquals(2, results.get(0).getUserPosition()); // among the paper's ranks: after Ann's 30, before Bob's 20 in more time
        assertEquals(3, results.get(0).getJoinedCount()); // those ranks, all three in the score band below 40
        assertEquals(3, results.get(0).getAreaList().get(0).getCount());
    }

    /** Errors: an unknown race is refused by the server and reaches the caller as BizException. */
    @Test
    public void unknownRaceIsABizException() throws Exception {
        try {
            new BooleanResultAction(COURSE, 999).execute();
            fail("expected BizException");
        } catch (BizException expected) {
            assertEquals("race not found", expected.getMessage());
        }
        assertFalse(posted("race_events", "raceId", 999) > 0);
    }
}
