package com.up91.android.exercise.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.main.v2.MainV2FragmentTest;
import com.hy.up91.android.edu.view.activity.ScanActivity;
import com.hy.up91.android.edu.view.activity.UseHelpActivity;
import com.hy.up91.android.edu.view.activity.SelectEnteringTypeActivity;
import com.hy.up91.android.edu.view.fragment.FilterMyNoteFragmentDialog;
import com.king.zxing.CaptureHelper;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.GuideUser;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;
import com.up91.android.exercise.util.RefreshProcessUtils;
import com.up91.android.exercise.service.model.smart.SmartExerciseData;
import com.up91.android.exercise.view.activity.SmartExerciseEvaluationResultActivity;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;
import com.up91.android.exercise.view.activity.PaperOnLineAnswerCartActivity;
import com.up91.android.exercise.view.activity.MockExerciseActivty;
import com.up91.android.exercise.mock.CommitSuccessfulActivity;
import com.up91.android.exercise.mock.detail.MockDetailActivity;
import com.up91.android.exercise.mock.evaluation.MockExamRankFragment;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;
import com.up91.android.exercise.view.activity.PaperEvaluationResultActivity;
import com.up91.android.exercise.view.activity.EvaluationResultActivity;
import com.up91.android.exercise.view.activity.ExerciseActivity;
import com.up91.android.exercise.view.fragment.PaperAnswerCardDialogFragment;
import com.up91.android.exercise.view.fragment.PaperRankFragment;
import com.up91.android.exercise.view.fragment.RaceFragmentDialog;
import com.up91.android.exercise.view.fragment.RaceRankFragment;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.up91.android.exercise.view.fragment.BrushResultFragmentDialog;
import com.up91.android.exercise.view.fragment.CleanErrorQuestionDialog;
import com.up91.android.exercise.view.fragment.CommitDialogFragment;
import com.up91.android.exercise.view.fragment.ErrorQuestionGuideDialogFragment;
import com.up91.android.exercise.view.fragment.ExerciseFragment;
import com.up91.android.exercise.view.fragment.GuideDialogFragment;
import com.up91.android.exercise.view.fragment.NoteEditDialogFragment;
import com.up91.android.exercise.view.fragment.NoteFragment;
import com.up91.android.exercise.view.fragment.ReportErrorFragment;
import com.up91.android.exercise.view.fragment.ScratchDialogFragment;
import com.up91.android.exercise.view.fragment.ToggleFontSizeDialogFragment;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import server.StandInServer;

/** The practices a user opens from the home screen, answered and handed in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // the server lives through the run: each test counts only its own posts
        for (String store : new String[]{"serial_answers", "race_answers", "race_events", "paper_answers", "marks", "notes", "note_diggs", "error_reports"}) {
            server.stored(store).clear();
        }
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void smartPractice() throws Exception {
        Activity home = Walk.home();
        SmartExerciseData data = new SmartExerciseData();
        data.setBankId(1);
        data.setExerciseType(ExerciseType.RACE_NORMAL_RESPONSE);
        // the home page's smart practice entry's call
        ExerciseNavigator.startSmartExercise(home, data);
        // (home may have opened the survey first)
        Activity practice = started(com.up91.android.exercise.view.activity.SmartExerciseActivity.class);
        Loopers.idleUntil(() -> {
            layout(practice);
            return Screens.visibleTexts(practice).containsAll(Arrays.asList("1", "/3"));
        });
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i);
        }
        commit(practice);
        Activity result = started(SmartExerciseEvaluationResultActivity.class);
        Loopers.idleUntil(() -> Screens.visibleTexts(result).contains("答对 3 题 / 共 3 题"));
        // one hand-in with each answer once
        assertEquals(1, server.stored("serial_answers").size());
        assertEquals(3, server.stored("serial_answers").get(0).getJSONArray("userAnswers").length());
    }

    @Test
    public void dailyRace() throws Exception {
        // 竞赛 → the race two hours ahead: its dialog counts down to the start and keeps the race closed
        HomeActivty home = Walk.home();
        FragmentActivity races = (FragmentActivity) MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_race);
        assertEquals("66%", honor(races, "1")); // the header's 参加竞赛 and 正确率: the user's seeded sitting of the course (模拟考试 十一月, 2 of 3)
        View upcoming = raceDialog(races, "每日一赛 第一场");
        assertEquals("倒计时", ((TextView) upcoming.findViewById(R.id.tv_time_type)).getText().toString());
        assertTrue(((TextView) upcoming.findViewById(R.id.tv_time)).getText().toString().matches("0[0-2]  :  [0-5]\\d  :  [0-5]\\d")); // two hours at most
        assertEquals("共 3 题", ((TextView) upcoming.findViewById(R.id.tv_subject_count)).getText().toString()); // the race's questions
        assertFalse(upcoming.findViewById(R.id.tv_pass_into).isEnabled());
        assertTrue(((TextView) row(races.getWindow().getDecorView(), "每日一赛 第一场").findViewById(com.up591.android.R.id.tv_race_info)).getText().toString().endsWith("  0 人参加")); // none before it begins
        shown(races, RaceFragmentDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // a finished race counts those its ranks hold: Ann and Bob, not the user, who never joined it
        assertEquals("2 人参加", ((TextView) raceDialog(races, "周赛 第一期").findViewById(R.id.tv_join_count)).getText().toString());
        shown(races, RaceFragmentDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // the race under way → 进入竞赛
        raceDialog(races, "每日一赛 进行中").findViewById(R.id.tv_pass_into).performClick();
        Activity practice = started(ExerciseActivity.class);
        TextView resume = home.findViewById(com.up591.android.R.id.tv_refresh_process); // home's 继续上次 names the race under way
        Loopers.idleUntil(() -> resume.isShown() && "继续上次：每日一赛 进行中".equals(resume.getText().toString()));
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i == 1 ? 0 : i); // A / A / C: question 2 wrong
        }
        List<JSONObject> events = server.stored("race_events"); // the user takes a second at least from the race/start to the hand-in
        Loopers.idleUntil(() -> !events.isEmpty() && System.currentTimeMillis() - events.get(0).optLong("At") >= 1000);
        stored(3);
        assertEquals("已全部作答，确定交卷吗？", commit(practice)); // the dialog asks before anything is handed in
        Activity result = started(EvaluationResultActivity.class);
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).contains("66.6%");
        });
        // 平均正确率 is the ranks' (Ann 3, Bob 2, the user 2 of 3); 知识点分析's 我的 is the user's on each point's questions, its 平均 theirs (Bob missed 3)
        assertEquals("平均正确率 77.7%", ((TextView) result.findViewById(R.id.tv_avg_accuracy)).getText().toString());
        String time = ((TextView) result.findViewById(R.id.tv_answer_time)).getText().toString(); // 用时: from the start to the hand-in
        assertFalse(time, time.equals("00'00"));
        assertEquals(Arrays.asList("50%", "83%"), pointRates(result, "会计概述")); // questions 1 and 2
        assertEquals(Arrays.asList("100%", "66%"), pointRates(result, "会计要素与会计等式")); // question 3
        // the result opens once, and its summary has room on the screen
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(EvaluationResultActivity.class.getName())); // (home's survey may open late)
        }
        assertTrue(result.findViewById(R.id.tv_my_accuracy).getHeight() > 0);
        assertEquals(Arrays.asList(1001, 1002, 1003), answered("race_answers"));
        result.findViewById(R.id.rb_rank).performClick(); // 排名 switches the page
        assertEquals(1, ((ViewPager) result.findViewById(R.id.vp_evaluation_content)).getCurrentItem());
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).containsAll(Arrays.asList("Ann", "Bob", "张三"));
        });
        RaceRankFragment rank = shown((FragmentActivity) result, RaceRankFragment.class);
        assertEquals("2", ranks(rank)); // two right: after Ann's three, before Bob's two in 01'30
        assertEquals(time, ((TextView) rank.getView().findViewById(R.id.tv_user_time_number)).getText().toString());
        result.findViewById(R.id.rb_ability_analysys).performClick(); // back to 能力分析, whose rows 查看错题 and 查看全部解析 open the explanation
        FragmentActivity wrong = explanation(result, "查看错题"); // only the wrong question, with the user's answer
        Loopers.idleUntil(() -> Screens.visibleTexts(wrong).contains("2 + 2 = ?"));
        assertEquals(1, ((ViewPager) wrong.findViewById(R.id.vp_exercise)).getAdapter().getCount());
        assertEquals("A", ((TextView) wrong.findViewById(R.id.tv_user_answer_content)).getText().toString());
        wrong.finish();
        FragmentActivity explain = explanation(result, "查看全部解析"); // the explanation's header buttons carry their words
        Loopers.idleUntil(() -> Screens.visibleTexts(explain).containsAll(Arrays.asList("返回", "讨论", "收藏", "更多", "答题卡", "Which law sets the speed of light?")));
        assertEquals("A", ((TextView) explain.findViewById(R.id.tv_user_answer_content)).getText().toString()); // the user's answer
        tapWord(explain.getWindow().getDecorView(), "讨论");
        shown(explain, NoteFragment.class);
        // 竞赛 again: the header counts the race handed in (2 of 3 again), whose row opens its result (not the race to sit again)
        FragmentActivity again = (FragmentActivity) MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_race);
        assertEquals("66%", honor(again, "2"));
        Loopers.idleUntil(() -> {
            layout(again);
            return row(again.getWindow().getDecorView(), "每日一赛 进行中") != null;
        });
        row(again.getWindow().getDecorView(), "每日一赛 进行中").performClick();
        Activity handedIn = started(EvaluationResultActivity.class);
        Loopers.idleUntil(() -> {
            layout(handedIn);
            return Screens.visibleTexts(handedIn).contains("66.6%");
        });
        // handed in, the race is no more to go on with: home's 继续上次 hides it
        assertEquals("", RefreshProcessUtils.fetchRefreshProcessInfo(101).toBlocking().first().getTitle());
        Loopers.idleUntil(() -> !resume.isShown());
    }

    /** A race sitting that the system recreates (the app was gone in the background) comes back as one exercise screen. */
    @Test
    public void aRecreatedSittingKeepsOneScreen() throws Exception {
        FragmentActivity races = (FragmentActivity) MainV2FragmentTest.tapEntry(Walk.home(), com.up591.android.R.string.beikao_home_entry_race);
        raceDialog(races, "每日一赛 进行中").findViewById(R.id.tv_pass_into).performClick();
        Intent[] sitting = new Intent[1];
        Loopers.idleUntil(() -> (sitting[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && sitting[0].getComponent().getClassName().equals(ExerciseActivity.class.getName()));
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, sitting[0]).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExerciseFragment).count());
    }

    /** The race list header's 正确率, once its 参加竞赛 reads the count given. */
    private static String honor(FragmentActivity races, String count) {
        Loopers.idleUntil(() -> ((TextView) races.findViewById(com.up591.android.R.id.tv_join_race_count)).getText().toString().equals(count));
        return ((TextView) races.findViewById(com.up591.android.R.id.tv_correct_rate)).getText().toString();
    }

    /** A finished race's make-up (补考): 竞赛 → 周赛 第一期 → 进入竞赛, answered within the race's length from the start, 交卷. */
    @Test
    public void finishedRace() throws Exception {
        FragmentActivity races = (FragmentActivity) MainV2FragmentTest.tapEntry(Walk.home(), com.up591.android.R.string.beikao_home_entry_race);
        raceDialog(races, "周赛 第一期").findViewById(R.id.tv_pass_into).performClick();
        Activity practice = started(ExerciseActivity.class);
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i == 2 ? 0 : i); // two right (A, B), one wrong
        }
        stored(3);
        commit(practice);
        assertEquals(Arrays.asList(1001, 1002, 1003), answered("race_answers"));
        Activity result = started(EvaluationResultActivity.class);
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).contains("共 3 人参加，补考 1 人"); // Ann, Bob and the user's make-up
        });
        assertEquals("超过了 33% 的用户", ((TextView) result.findViewById(R.id.tv_surpass_count)).getText().toString()); // second of three
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_my_rank)).getText().toString());
        result.findViewById(R.id.rb_rank).performClick(); // the formal ranks, the make-up in the user's own row
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).containsAll(Arrays.asList("Ann", "Bob", "张三"));
        });
        RaceRankFragment rank = shown((FragmentActivity) result, RaceRankFragment.class);
        assertEquals(2, ((RecyclerView) rank.getView().findViewById(R.id.rv_rank)).getChildCount());
        assertEquals("2", ((TextView) rank.getView().findViewById(R.id.tv_ranking_number)).getText().toString());
        assertTrue(rank.getView().findViewById(R.id.tv_supply_race).isShown());
        assertEquals("补考", ((TextView) rank.getView().findViewById(R.id.tv_supply_race)).getText().toString()); // the mark has its word
        result.finish(); // the list counts the user's sitting too
        Loopers.idleUntil(() -> {
            layout(races);
            return ((TextView) row(races.getWindow().getDecorView(), "周赛 第一期").findViewById(com.up591.android.R.id.tv_race_info)).getText().toString().endsWith("  3 人参加");
        });
    }

    /** The 我的 and 平均 rates of the result's knowledge point of the given name. */
    private static List<String> pointRates(Activity result, String point) {
        ArrayList<View> names = new ArrayList<>();
        Screens.laidOut(result.getWindow().getDecorView()).findViewsWithText(names, point, View.FIND_VIEWS_WITH_TEXT);
        View row = (View) names.get(0).getParent();
        return Arrays.asList(((TextView) row.findViewById(R.id.tv_my_correct_rate)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_avg_correct_rate)).getText().toString());
    }

    /** Opens the race result's explanation through the row that shows the word (a touch could land on the pager still settling). */
    private static FragmentActivity explanation(Activity result, String word) throws Exception {
        ArrayList<View> words = new ArrayList<>();
        Screens.laidOut(result.getWindow().getDecorView()).findViewsWithText(words, word, View.FIND_VIEWS_WITH_TEXT);
        View row = words.get(0);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        return (FragmentActivity) started(ExerciseActivity.class);
    }

    /** The rank tab's own place, checked against its list: that place names the user, and no place repeats. */
    private static String ranks(Fragment rank) {
        RecyclerView rows = rank.getView().findViewById(R.id.rv_rank);
        java.util.Map<String, String> names = new java.util.HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertNull(names.put(((TextView) rows.getChildAt(i).findViewById(R.id.tv_rank_number_item)).getText().toString(),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.tv_username_item)).getText().toString()));
        }
        String place = ((TextView) rank.getView().findViewById(R.id.tv_ranking_number)).getText().toString();
        assertEquals("张三", names.get(place));
        return place;
    }

    /** Taps the race list's row of the given title; the race dialog's view. */
    private static View raceDialog(FragmentActivity races, String title) {
        View[] found = new View[1];
        Loopers.idleUntil(() -> {
            layout(races);
            return (found[0] = row(races.getWindow().getDecorView(), title)) != null;
        });
        found[0].performClick();
        Loopers.idleUntil(() -> races.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RaceFragmentDialog && f.getView() != null));
        return shown(races, RaceFragmentDialog.class).getView();
    }

    @Test
    public void paper() throws Exception {
        // 真题试卷 → the paper list's first paper
        HomeActivty home = Walk.home();
        Activity papers = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_paper);
        ListView rows = papers.findViewById(com.up591.android.R.id.lv_papers);
        Loopers.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity practice = started(PaperExerciseActivity.class);
        TextView resume = home.findViewById(com.up591.android.R.id.tv_refresh_process); // home's 继续上次 names the paper under way
        Loopers.idleUntil(() -> resume.isShown() && "继续上次：Mock paper 1".equals(resume.getText().toString()));
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i == 2 ? 3 : i);
        }
        tapWord(practice.getWindow().getDecorView(), "答题卡"); // the card: its header, numbers and 交卷 each with its word
        View card = Screens.laidOut(shown((FragmentActivity) practice, PaperAnswerCardDialogFragment.class).getDialog().getWindow().getDecorView());
        for (String word : Arrays.asList("返回", "答题卡", "1", "2", "3", "交卷")) {
            ArrayList<View> found = new ArrayList<>();
            card.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(word, found.stream().anyMatch(v -> v.isShown() && v.getWidth() > 0));
        }
        tapWord(card, "返回");
        commit(practice);
        Activity result = started(PaperEvaluationResultActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the score distribution is drawn after 200 ms
        Loopers.idleUntil(() -> Screens.visibleTexts(result).contains("20.0"));
        assertEquals(Arrays.asList(1001, 1002, 1003), answered("paper_answers"));
        rankTab(result); // the averages are the ranks' (Ann 30 in 1800 s, Bob 20 in 2400 s, the user's 20)
        PaperStatistics stat = ReflectionHelpers.getField(shown((FragmentActivity) result, PaperRankFragment.class), "statistics");
        assertEquals(70 / 3f, stat.getAvgScore(), 0.01);
        assertEquals((4200 + stat.getUserCostSeconds()) / 3, stat.getAvgCostSeconds());
        // handed in, the paper is no more to go on with: home's 继续上次 no longer opens it, and hides it from the next start on
        resume.performClick();
        Loopers.idleUntil(() -> "模拟考试无法进入".equals(ShadowToast.getTextOfLatestToast()));
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(PaperExerciseActivity.class.getName()));
        }
        assertEquals("", RefreshProcessUtils.fetchRefreshProcessInfo(101).toBlocking().first().getTitle());
    }

    @Test
    public void brushPractice() throws Exception {
        HomeActivty home = Walk.home();
        Activity practice = brush(home);
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i);
        }
        Screens.settle(); // the answers' own saves first: 完成 sends in a batch what is not saved yet
        Loopers.idleUntil(() -> { // each answer checked and stored in the background as changed, which the end menu counts
            QueryCondition changed = new QueryCondition("isAnswerChange", true);
            return new Select().from(com.up91.android.exercise.service.model.UserAnswer.class).where(changed.getWhere(), changed.getArgs()).execute().size() == 3;
        });
        layout(practice); // the question page: no end-menu numbers, no 答题卡 (brush practice has no card)
        assertFalse(practice.findViewById(R.id.tv_menu_finish).isShown());
        assertFalse(Screens.visibleTexts(practice).contains("答题卡"));
        practice.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // a frame: the pager settles
        long t = SystemClock.uptimeMillis(); // a swipe left past the last question opens the end menu
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            practice.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 300, 0));
        }
        layout(practice); // its ring, the point's counts (15 of 40 right, 5 wrong) with the three right answers, and the time
        assertTrue(practice.findViewById(R.id.cpv_menu_correct_rate).isShown());
        List<String> menu = Screens.visibleTexts(practice);
        assertEquals(Arrays.asList("正确率", "45%", "答对：", "18", "答错：", "5", "用时："), menu.subList(0, 7));
        assertTrue(menu.get(7).matches("\\d+'\\d\\d"));
        practice.findViewById(R.id.tv_menu_finish).performClick(); // 完成
        Loopers.idleUntil(practice::isFinishing);
        Loopers.idleUntil(() -> Screens.laidOutTexts(home).containsAll(Arrays.asList("已答 23/40", "已答 33 题 / 共 120 题", "72%"))); // back home: the row and the header count the three answered, 正确率 24 of 33
        List<Integer> saved = new ArrayList<>();
        for (JSONObject post : server.stored("serial_answers")) {
            saved.add(post.getInt("questionId"));
        }
        assertEquals(Arrays.asList(1001, 1002, 1003), saved);
        // the user's study progress is now this knowledge point's brush
        RefreshProcessInfo progress = RefreshProcessUtils.fetchRefreshProcessInfo(101).toBlocking().first();
        assertEquals(Arrays.asList(0, "11", "第一章 总论"), Arrays.asList(progress.getOprType(), progress.getChapterPath(), progress.getChapterName()));
        // back home: 继续上次：第一章 总论, a tap opens the chapter's practice again
        TextView resume = home.findViewById(com.up591.android.R.id.tv_refresh_process);
        Loopers.idleUntil(() -> resume.isShown() && "继续上次：第一章 总论".equals(resume.getText().toString()));
        resume.performClick();
        assertEquals(11, ((com.up91.android.exercise.service.model.AnswerSpreadData) started(BrushExerciseActivity.class)
                .getIntent().getSerializableExtra("ANSWER_SPREAD_DATA")).getCatalogId());
    }

    /** A wrong brush answer, 返回 → 继续刷题 goes on after it; 返回 → 错题订正: the correction's header has no 答题卡, as it has no card, and reads dark on its buttons. */
    @Test
    public void brushErrorCorrection() throws Exception {
        FragmentActivity practice = (FragmentActivity) brush();
        choose(practice, 0, 3);
        Screens.settle();
        ViewPager pager = practice.findViewById(R.id.vp_exercise);
        pager.setCurrentItem(0); // back on the answered question
        practice.findViewById(R.id.ib_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapWord(shown(practice, BrushResultFragmentDialog.class).getDialog().getWindow().getDecorView(), "继续刷题");
        assertEquals(1, pager.getCurrentItem());
        practice.findViewById(R.id.ib_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapWord(shown(practice, BrushResultFragmentDialog.class).getDialog().getWindow().getDecorView(), "错题订正");
        Loopers.idleUntil(() -> practice.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CleanErrorQuestionDialog && f.getView() != null));
        View header = shown(practice, CleanErrorQuestionDialog.class).getView();
        ArrayList<View> discuss = new ArrayList<>(), card = new ArrayList<>();
        header.findViewsWithText(discuss, "讨论", View.FIND_VIEWS_WITH_TEXT);
        header.findViewsWithText(card, "答题卡", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(discuss.size(), card.size()));
        assertTrue(android.graphics.Color.luminance(((TextView) discuss.get(0)).getCurrentTextColor()) < 0.3f); // dark on the dialog's light buttons
    }

    /** 错题订正: a favourite's level picked (重要), then a swipe to the next question before the save comes back: the level stays with the question it was picked for. */
    @Test
    public void aCorrectionKeepsTheLevelPickedBeforeASwipe() throws Exception {
        FragmentActivity practice = (FragmentActivity) brush();
        choose(practice, 0, 3); // 1001 and 1002 answered wrong
        choose(practice, 1, 0);
        Screens.settle();
        practice.findViewById(R.id.ib_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapWord(shown(practice, BrushResultFragmentDialog.class).getDialog().getWindow().getDecorView(), "错题订正");
        Loopers.idleUntil(() -> practice.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CleanErrorQuestionDialog && f.getView() != null));
        View correction = shown(practice, CleanErrorQuestionDialog.class).getView();
        correction.findViewById(R.id.ib_favourite).performClick(); // 1001, the seed's favourite (非常重要): its levels
        ListView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_collection);
        levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2);
        ((ViewPager) correction.findViewById(R.id.vp_exercise)).setCurrentItem(1);
        Loopers.idleUntil(() -> !server.stored("marks").isEmpty());
        Screens.settle();
        QueryCondition row = new QueryCondition("uid", com.nd.hy.android.hermes.assist.AssistModule.INSTANCE.getUserState().getUserId()).and("questionId", 1001);
        com.up91.android.exercise.service.model.question.Question question = new Select().from(com.up91.android.exercise.service.model.question.Question.class).where(row.getWhere(), row.getArgs()).executeSingle();
        assertEquals(2, question.getCollectResult());
    }

    @Test
    public void mockExamSitting() throws Exception {
        // 模拟考试 → the course's exam under way, which the user enrolled in (seed-exercise) → 查看详情 → 进入模考
        Activity list = MainV2FragmentTest.tapEntry(Walk.home(), com.up591.android.R.string.beikao_home_entry_mock_exam);
        Loopers.idleUntil(() -> {
            layout(list);
            return row(list.getWindow().getDecorView(), "模拟考试 十二月") != null; // the current tab's row (the history's may come first)
        });
        row(list.getWindow().getDecorView(), "模拟考试 十二月").findViewById(R.id.tv_see_detail).performClick();
        Activity detail = Walk.next(list);
        Loopers.idleUntil(() -> {
            layout(detail);
            return Screens.visibleTexts(detail).contains("进入模考");
        });
        detail.findViewById(R.id.tv_apply).performClick();
        Activity practice = started(MockExerciseActivty.class);
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i);
        }
        // the timer counts down the sitting's time left: at most the paper's 60 minutes
        assertTrue(((TextView) practice.findViewById(R.id.tv_timer)).getText().toString().matches("(0[01]:)?[0-5]\\d:[0-5]\\d"));
        layout(practice); // the last page shows its stem and all four options
        assertTrue(Screens.visibleTexts(practice).containsAll(Arrays.asList("Capital of France?", "Lyon", "Nice", "Paris", "Lille")));
        stored(3);
        commit(practice);
        Activity done = started(CommitSuccessfulActivity.class);
        layout(done);
        assertTrue(Screens.visibleTexts(done).containsAll(Arrays.asList("模拟考试 十二月", "模考交卷成功")));
        done.findViewById(R.id.ib_header_left).performClick();
        assertTrue(done.isFinishing());
        assertEquals(Arrays.asList(1001, 1002, 1003), answered("race_answers"));
        assertEquals("end", server.stored("race_events").get(server.stored("race_events").size() - 1).getString("event"));
        Activity sat = Walk.tap(list, R.id.tv_see_detail);
        Activity mine = seeResult(sat, "共 3 人参加", "会计概述"); // the sitting handed in shows its result and its knowledge points
        // all three answers right (A, B, C): the user's place is first
        assertEquals("1", ranks(shown((FragmentActivity) mine, MockExamRankFragment.class)));
        assertTrue(Screens.visibleTexts(sat).containsAll(Arrays.asList("3 人", "参加人数"))); // and counts itself among those who sat it

        // 历史模考 → the course's past sitting → 查看详情 → 查看成绩
        list.findViewById(R.id.rb_tab_2).performClick();
        View[] past = new View[1];
        Loopers.idleUntil(() -> {
            layout(list);
            return (past[0] = row(list.getWindow().getDecorView(), "模拟考试 十一月")) != null;
        });
        past[0].findViewById(R.id.tv_see_detail).performClick();
        Activity pastDetail = started(MockDetailActivity.class);
        Activity result = seeResult(pastDetail, "第 3 名", "共 3 人参加", "会计要素与会计等式"); // the user's earlier sitting (seed-exercise): two of three right in 01'40
        result.findViewById(R.id.rb_ability_analysys).performClick(); // back to 能力分析's knowledge points
        assertEquals("100%", pointRates(result, "会计概述").get(0)); // questions 1 and 2 right
        assertEquals("0%", pointRates(result, "会计要素与会计等式").get(0)); // question 3 wrong
        assertEquals("3", ranks(shown((FragmentActivity) result, MockExamRankFragment.class)));
        assertTrue(Screens.visibleTexts(pastDetail).containsAll(Arrays.asList("3 人", "参加人数"))); // as many as its result counts
    }

    /** On a mock exam's detail, taps 查看成绩, waits for the result to show the texts, then its 排名. */
    private static Activity seeResult(Activity detail, String... texts) throws Exception {
        Loopers.idleUntil(() -> {
            layout(detail);
            return Screens.visibleTexts(detail).contains("查看成绩");
        });
        detail.findViewById(R.id.tv_apply).performClick();
        Activity result = started(PaperEvaluationResultActivity.class);
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).containsAll(Arrays.asList(texts));
        });
        rankTab(result);
        return result;
    }

    /** Taps a result's 排名: its page shows the ranks and the user's own row. */
    private static void rankTab(Activity result) {
        result.findViewById(R.id.rb_rank).performClick();
        assertEquals(1, ((ViewPager) result.findViewById(R.id.vp_evaluation_content)).getCurrentItem());
        Loopers.idleUntil(() -> {
            layout(result);
            return Screens.visibleTexts(result).containsAll(Arrays.asList("Ann", "Bob", "张三"));
        });
    }

    /** A course without sittings of the user's: 模拟考试's 历史模考 tab shows its empty state. */
    @Test
    public void mockExamHistoryEmpty() throws Exception {
        HomeActivty home = Walk.home();
        Course course = new Course();
        course.setCourseId(102);
        course.setTitle("经济法基础");
        course.setCourseType(1);
        CourseSelector.INSTANCE.selectCourse(course, false); // as the left drawer's course switch does
        Activity list = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_mock_exam);
        list.findViewById(R.id.rb_tab_2).performClick();
        Loopers.idleUntil(() -> {
            layout(list);
            return Screens.visibleTexts(list).contains("当前没有模考");
        });
    }

    /** The list row (a RecyclerView's child) that shows the given title, or null. */
    private static View row(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** Favourite star, notes and their likes and an error report on a question of the brush practice. */
    @Test
    public void questionTools() throws Exception {
        HomeActivty home = Walk.home();
        new Delete().from(GuideUser.class).execute(); // the user's first practice (the store outlives a test)
        FragmentActivity practice = (FragmentActivity) brush(home);
        closeGuide(practice, GuideDialogFragment.class, "左右滑动切换题目"); // over the first question
        choose(practice, 0, 0);
        layout(practice); // under the options: the right answer and the user's with their titles, then 答案解析 over its text
        List<String> page = Screens.visibleTexts(practice);
        assertEquals(Arrays.asList("正确答案", "A", "你的答案", "A", "答案解析", "Maxwell's equations."), page.subList(page.indexOf("Ohm") + 1, page.indexOf("Ohm") + 7));
        View question = ((Fragment) ((ViewPager) practice.findViewById(R.id.vp_exercise)).getAdapter().instantiateItem(practice.findViewById(R.id.vp_exercise), 0)).getView();
        Loopers.idleUntil(() -> layoutThen(practice, () -> question.findViewWithTag(11L) != null)); // Ann's note under the explanation, 赞 3
        question.findViewWithTag(11L).performClick();
        Loopers.idleUntil(() -> layoutThen(practice, () -> "4".equals(((TextView) question.findViewWithTag(11L)).getText().toString())));
        assertEquals(ThemeManager.getThemeColor(R.attr.color_note_has_zan), ((TextView) question.findViewWithTag(11L)).getCurrentTextColor());

        Activity collection = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_collection); // 我的收藏, read again on each return
        assertEquals("5", collectedInChapterOne(collection)); // 1001 (the seed's favourite) in 会计要素 and 会计等式, 1002 in both, 1003
        practice.findViewById(R.id.ib_favourite).performClick(); // 1001 shows as collected: the star opens its levels; the last takes it out
        ListView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_collection);
        assertEquals("取消收藏", levels.getAdapter().getItem(levels.getCount() - 1));
        Screens.laidOut(levels.getRootView()); // its level (1 非常重要) marked: a band behind the row, the word light on it
        View mark = levels.getChildAt(1).findViewById(R.id.rl_collect_info);
        assertEquals(Arrays.asList(true, android.graphics.Color.WHITE), Arrays.asList(mark.getHeight() > 0, ((TextView) mark.findViewById(R.id.tv_collection_level)).getCurrentTextColor()));
        levels.performItemClick(levels.getAdapter().getView(levels.getCount() - 1, null, levels), levels.getCount() - 1, levels.getCount() - 1);
        Loopers.idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && "3".equals(collectedInChapterOne(collection)));
        practice.findViewById(R.id.ib_favourite).performClick();
        Loopers.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && "5".equals(collectedInChapterOne(collection)));

        scrollTo(practice, 0, "查看全部笔记"); // under the notes shown with the explanation
        Walk.touch(practice, "查看全部笔记");
        NoteFragment notes = shown(practice, NoteFragment.class);
        RecyclerView list = notes.getView().findViewById(R.id.my_recycler_view);
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2); // other users' notes
        assertEquals(Arrays.asList("其他人的笔记（2）", "Ann", "Bob"), noteRows(notes)); // the header row leaves room for the notes
        TextView zan = list.findViewWithTag(11L); // Ann's, read again: liked, 赞 4; a second tap takes it back, in the other colour
        int liked = zan.getCurrentTextColor();
        assertEquals(Arrays.asList("4", ThemeManager.getThemeColor(R.attr.color_note_has_zan)), Arrays.asList(zan.getText().toString(), liked));
        zan.performClick();
        Loopers.idleUntil(() -> "3".equals(((TextView) list.findViewWithTag(11L)).getText().toString()));
        assertNotEquals(liked, ((TextView) list.findViewWithTag(11L)).getCurrentTextColor());
        notes.getView().findViewById(R.id.et_note).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditDialogFragment edit = shown(practice, NoteEditDialogFragment.class);
        ((EditText) edit.getView().findViewById(R.id.et_input_note)).setText("记住麦克斯韦");
        edit.getView().findViewById(R.id.tv_send).performClick();
        Loopers.idleUntil(() -> !server.stored("notes").isEmpty());
        assertEquals("记住麦克斯韦", server.stored("notes").get(0).getString("Content"));
        Loopers.idleUntil(() -> noteRows(notes).size() == 5); // 我的笔记 and the user's own come first, and no circle stays
        assertEquals(Arrays.asList("我的笔记", "张三", "其他人的笔记（2）", "Ann", "Bob"), noteRows(notes));
        assertFalse(notes.getView().findViewById(R.id.pb_loading).isShown() || ((SwipeRefreshLayout) notes.getView().findViewById(R.id.sr_note_refresh)).isRefreshing());
        notes.dismiss();

        practice.findViewById(R.id.ib_wrong_alarm).performClick();
        ListView more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_question_more);
        assertEquals("纠错", more.getAdapter().getItem(1)); // each row opens what it says
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1); // 报错
        shadowOf(Looper.getMainLooper()).idle();
        ReportErrorFragment report = shown(practice, ReportErrorFragment.class);
        ViewGroup types = report.getView().findViewById(R.id.fl_error_type_container);
        ((CheckBox) types.getChildAt(0)).setChecked(true);
        ((EditText) report.getView().findViewById(R.id.et_content)).setText("选项有误");
        report.getView().findViewById(R.id.iv_submit).performClick();
        Loopers.idleUntil(() -> !server.stored("error_reports").isEmpty());
        assertEquals("1001", server.stored("error_reports").get(0).getString("questionId"));
    }

    /** The first-time guide over the screen, closed by a finger on its words. */
    private static void closeGuide(FragmentActivity screen, Class<? extends android.support.v4.app.DialogFragment> type, String words) throws Exception {
        Loopers.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null);
        });
        android.support.v4.app.DialogFragment guide = shown(screen, type);
        Walk.touch(guide.getDialog().getWindow().getDecorView(), words);
        assertFalse(guide.isAdded());
    }

    /** Drags the page's question up until the word in its notes' footer shows whole in the list, as a user's finger does. */
    private static void scrollTo(Activity practice, int page, String word) {
        ViewPager pager = practice.findViewById(R.id.vp_exercise);
        ListView body = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.lv_question_body);
        body.setSelection(body.getCount() - 1); // the footer: the notes under the explanation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = practice.getWindow().getDecorView(); // a frame: the pager settles on the page
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ArrayList<View> found = new ArrayList<>();
        body.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(word + " is not under the question", found.isEmpty());
        int[] at = new int[2], list = new int[2];
        found.get(0).getLocationInWindow(at);
        body.getLocationInWindow(list);
        body.scrollListBy(Math.max(0, at[1] + found.get(0).getHeight() - list[1] - body.getHeight()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean layoutThen(Activity activity, java.util.function.BooleanSupplier shown) {
        layout(activity);
        return shown.getAsBoolean();
    }

    /** 我的收藏: the count of 第一章's favourites (all levels). */
    private static String collectedInChapterOne(Activity screen) {
        ListView rows = screen.findViewById(com.up591.android.R.id.lv_knowledge);
        Loopers.idleUntil(() -> rows.getAdapter().getCount() > 0);
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(com.up591.android.R.id.tv_errow_question_count)).getText().toString();
    }

    /** A note written on a brush question counts in 我的笔记 (filter 我的笔记), whose 查看笔记题目 shows the questions, with the brush's answers. */
    @Test
    public void aNoteReachesMyNotes() throws Exception {
        HomeActivty home = Walk.home();
        Activity practice = brush(home);
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i);
        }
        scrollTo(practice, 2, "写笔记"); // on 1003, a question the seed has no note of mine on: under its explanation
        Walk.touch(practice, "写笔记");
        NoteEditDialogFragment edit = shown((FragmentActivity) practice, NoteEditDialogFragment.class);
        ((EditText) edit.getView().findViewById(R.id.et_input_note)).setText("资产的定义");
        edit.getView().findViewById(R.id.tv_send).performClick();
        Loopers.idleUntil(() -> !server.stored("notes").isEmpty());
        Activity wrong = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_wrong_question); // 错题 → 第一章 → 会计等式's practice:
        ListView points = wrong.findViewById(com.up591.android.R.id.lv_knowledge); // its questions (1001, 1002) take the brush's out of the app's store
        Loopers.idleUntil(() -> points.getAdapter().getCount() > 0);
        points.getAdapter().getView(0, null, points).findViewById(com.up591.android.R.id.rl_knowledge_item_root).performClick();
        points.getAdapter().getView(2, null, points).findViewById(com.up591.android.R.id.iv_errow_exercise).performClick();
        Activity again = Walk.next(wrong);
        closeGuide((FragmentActivity) again, ErrorQuestionGuideDialogFragment.class, "圆点标示这道错题的掌握程度：未掌握、待加强、已掌握");
        Loopers.idleUntil(() -> layoutThen(again, () -> Screens.visibleTexts(again).contains("/2")));

        Activity notes = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_note);
        Loopers.idleUntil(() -> ReflectionHelpers.getField(notes, "noteWithCat") != null);
        Object all = ReflectionHelpers.getField(notes, "noteWithCat");
        MainV2FragmentTest.filter(notes, com.up591.android.R.id.tv_header_right, FilterMyNoteFragmentDialog.TAG, com.up591.android.R.id.wv_note_type, 1);
        Loopers.idleUntil(() -> ReflectionHelpers.getField(notes, "noteWithCat") != all);
        assertTrue(Screens.visibleTexts(notes).contains(notes.getString(com.up591.android.R.string.note_count, 3)));
        Activity noted = Walk.tap(notes, com.up591.android.R.id.btn_note_exercise);
        Loopers.idleUntil(() -> {
            layout(noted);
            return Screens.visibleTexts(noted).containsAll(Arrays.asList("1", "/3", "Maxwell", "Four.")); // and the next page's
        });
        ViewPager pages = noted.findViewById(R.id.vp_exercise);
        pages.setCurrentItem(2); // 1003, met again from the server: its brush answer, C
        Loopers.idleUntil(() -> layoutThen(noted, () -> Screens.visibleTexts(noted).contains("Capital of France?")));
        List<String> page = Screens.visibleTexts(noted);
        assertEquals("C", page.get(page.lastIndexOf("你的答案") + 1));
    }

    // ---- the brush question's 字号 and 草稿纸, and the notes' rows ----

    /** 更多 → 字号: the slider's end makes the question's stem larger, its middle stop brings it back; 草稿纸: a pad to draw on. */
    @Test
    public void fontSizeAndScratchPad() throws Exception {
        FragmentActivity practice = (FragmentActivity) brush();
        choose(practice, 0, 0);
        TextView stem = practice.findViewById(R.id.tv_question_complex);
        float size = stem.getTextSize();
        for (int stop : new int[]{3, 1}) {
            practice.findViewById(R.id.ib_wrong_alarm).performClick();
            ListView more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_question_more);
            assertEquals("字号", more.getAdapter().getItem(0));
            more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = practice.getSupportFragmentManager().getFragments().stream().flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                    .filter(f -> f instanceof ToggleFontSizeDialogFragment).map(f -> ((ToggleFontSizeDialogFragment) f).getDialog()).findFirst().get();
            View slider = ((ViewGroup) ((ViewGroup) Screens.laidOut(dialog.getWindow().getDecorView()).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * stop / 3, 10);
            touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * stop / 3, 10);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(stop == 3, stem.getTextSize() > size);
            dialog.dismiss();
        }
        assertEquals(size, stem.getTextSize(), 0);

        practice.findViewById(R.id.ib_scratch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View scratch = shown(practice, ScratchDialogFragment.class).getView();
        List<String> words = new ArrayList<>();
        for (int id : new int[]{R.id.ib_back, R.id.btn_undo, R.id.btn_redo, R.id.btn_delete}) {
            words.add(((TextView) ((ViewGroup) scratch.findViewById(id).getParent()).getChildAt(1)).getText().toString());
        }
        assertEquals(Arrays.asList("返回", "撤销", "重做", "清除"), words);
        ViewGroup pad = scratch.findViewById(R.id.scratchScroll);
        Loopers.idleUntil(() -> pad.getChildCount() > 0); // the pad, five times the dialog's size each way
        View paper = ((ViewGroup) pad.getChildAt(0)).getChildAt(0);
        assertEquals(pad.getWidth() * 5, paper.getLayoutParams().width);
        assertTrue(pad.getHeight() > scratch.getHeight() / 2);
        touch(paper, MotionEvent.ACTION_DOWN, 50, 50);
        touch(paper, MotionEvent.ACTION_MOVE, 150, 120);
        touch(paper, MotionEvent.ACTION_UP, 150, 120);
        assertTrue(scratch.findViewById(R.id.btn_undo).isEnabled()); // a stroke drawn can be taken back
        scratch.findViewById(R.id.btn_undo).performClick();
        assertTrue(scratch.findViewById(R.id.btn_redo).isEnabled());
    }

    /** 草稿纸: one finger draws on the pad; two fingers drag it to show more of it. */
    @Test
    public void scratchPadMovesUnderTwoFingers() throws Exception {
        FragmentActivity practice = (FragmentActivity) brush();
        practice.findViewById(R.id.ib_scratch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View scratch = shown(practice, ScratchDialogFragment.class).getView();
        ViewGroup pad = scratch.findViewById(R.id.scratchScroll);
        Loopers.idleUntil(() -> pad.getChildCount() > 0);
        int x = pad.getScrollX(), y = pad.getScrollY();
        fingers(pad, MotionEvent.ACTION_DOWN, 100, 100);
        fingers(pad, MotionEvent.ACTION_MOVE, 160, 140);
        fingers(pad, MotionEvent.ACTION_UP, 160, 140);
        assertTrue(scratch.findViewById(R.id.btn_undo).isEnabled()); // drawn, not moved
        assertEquals(x, pad.getScrollX());
        fingers(pad, MotionEvent.ACTION_DOWN, 100, 100);
        fingers(pad, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        fingers(pad, MotionEvent.ACTION_MOVE, 50, 60, 150, 60);
        assertEquals(x + 50, pad.getScrollX());
        assertEquals(y + 40, pad.getScrollY());
    }

    /** A touch of as many fingers as the coordinate pairs given. */
    private static void fingers(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A touch on the word where a window shows it: what a user taps. */
    private static void tapWord(View window, String word) {
        ArrayList<View> found = new ArrayList<>();
        Screens.laidOut(window).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + found.get(0).getWidth() / 2, at[1] + found.get(0).getHeight() / 2);
        touch(window, MotionEvent.ACTION_UP, at[0] + found.get(0).getWidth() / 2, at[1] + found.get(0).getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notes list's rows as laid out on the screen: a header's title, a note's author. */
    private static List<String> noteRows(NoteFragment notes) {
        Screens.laidOut(notes.getDialog().getWindow().getDecorView());
        RecyclerView list = notes.getView().findViewById(R.id.my_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            rows.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.tv_note_title)).getText().toString());
        }
        return rows;
    }

    // ---- end of 字号, 草稿纸 and notes ----

    /** 扫一扫 on a paper's type-in link → 手动录入: each question of the answer cart takes any of its options. */
    @Test
    public void aScannedPaperIsAnsweredByHand() throws Exception {
        HomeActivty home = Walk.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Walk.touch(home, "扫描");
        Intent[] scan = new Intent[1];
        Loopers.idleUntil(() -> (scan[0] = shadowOf(home).getNextStartedActivity()) != null && scan[0].getComponent().getClassName().equals(ScanActivity.class.getName()));
        Activity scanner = Screens.start(scan[0]);
        // 使用帮助 opens the help, whose 返回 closes it
        Activity help = Walk.tap(scanner, "使用帮助");
        assertEquals(UseHelpActivity.class, help.getClass());
        Walk.touch(help, "返回");
        assertTrue(help.isFinishing());
        // no camera here: the text is handed on as the decoder would
        ((CaptureHelper) ReflectionHelpers.getField(scanner, "captureHelper")).onResult(
                "http://oia.studyhub.example/s?scheme_path=oia.studyhub.example%2Fapplink%2Fquestionbank%2F101%2Fpaper%2F501%2Ftypein%3Fv%3D1");
        shadowOf(home).receiveResult(scan[0], shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        started(SelectEnteringTypeActivity.class).findViewById(com.up591.android.R.id.ll_manual_enter).performClick();
        Activity cart = started(PaperOnLineAnswerCartActivity.class);
        Loopers.idleUntil(() -> {
            layout(cart);
            return Screens.visibleTexts(cart).containsAll(Arrays.asList("1", "2", "3"));
        });
        for (int i = 0; i < 3; i++) { // D on the first question, B on the second, C on the third: two right
            ArrayList<View> options = new ArrayList<>();
            cart.getWindow().getDecorView().findViewsWithText(options, "DBC".substring(i, i + 1), View.FIND_VIEWS_WITH_TEXT);
            options.removeIf(option -> !(option instanceof CheckBox));
            options.get(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            layout(cart);
        }
        ((EditText) cart.findViewById(R.id.et_answer_time)).setText("30");
        cart.findViewById(R.id.tv_commit_paper).performClick();
        Activity result = started(PaperEvaluationResultActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the score distribution is drawn after 200 ms
        Loopers.idleUntil(() -> Screens.visibleTexts(result).containsAll(Arrays.asList("20.0", "第 2 名", "共 3 人参加")));
        rankTab(result); // the user after Ann's 30, before Bob's 20 in more time
        assertEquals("2", ranks(shown((FragmentActivity) result, PaperRankFragment.class)));
        List<String> given = new ArrayList<>();
        for (JSONObject answer : server.stored("paper_answers")) {
            for (int i = 0; i < answer.getJSONArray("userAnswers").length(); i++) {
                given.add(answer.getJSONArray("userAnswers").getJSONObject(i).getJSONArray("a").getString(0));
            }
        }
        assertEquals(Arrays.asList("D", "B", "C"), given);
    }

    /** From the launcher, taps a row of the home page's refresh question list: its brush practice. */
    private static Activity brush() throws Exception {
        return brush(Walk.home());
    }

    private static Activity brush(HomeActivty home) throws Exception {
        RecyclerView list = home.findViewById(com.up591.android.R.id.rv_refresh_question);
        RecyclerView.Adapter adapter = list.getAdapter();
        Loopers.idleUntil(() -> adapter.getItemCount() == 3);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(com.up591.android.R.id.rl_knowledge_item_root).performClick();
        return started(BrushExerciseActivity.class);
    }

    /** The fragment of the given type that is showing, in the screen or in one of its fragments. */
    public static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        List<Fragment> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)) && all.get(i).getView() != null) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The questions of the answers posted to the stand-in, sorted (each is posted on a thread of its own): each answer saved once. */
    private List<Integer> answered(String store) throws Exception {
        List<Integer> saved = new ArrayList<>();
        for (JSONObject post : server.stored(store)) {
            for (int i = 0; post.optJSONArray("userAnswers") != null && i < post.getJSONArray("userAnswers").length(); i++) {
                saved.add(post.getJSONArray("userAnswers").getJSONObject(i).getInt("q"));
            }
        }
        Collections.sort(saved);
        return saved;
    }

    /** Waits until the app holds that many answers: a race answer is stored once its post comes back, on a thread of its own (QuestionFragment.onAnswerChanged), and 交卷 counts and hands in those. */
    private static void stored(int count) {
        Loopers.idleUntil(() -> ExerciseDataManager.getUserAnswers().stream().filter(a -> a.getAnswerState().hasUserAnswer()).count() >= count);
    }

    /** The screen of the given class that the app starts next (other screens started meanwhile are passed by). */
    static Activity started(Class<? extends Activity> type) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        Loopers.idleUntil(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        return Screens.start(next[0]);
    }

    /** Taps option `option` of the question on the current page. */
    static void choose(Activity practice, int page, int option) throws InterruptedException {
        ViewPager pager = practice.findViewById(R.id.vp_exercise);
        ListView[] options = new ListView[1];
        Loopers.idleUntil(() -> {
            layout(practice);

            if (pager.getAdapter() != null && pager.getAdapter().getCount() > page && pager.getCurrentItem() == page - 1) {
                pager.setCurrentItem(page); // a swipe to the next question where answering doesn't move on
            }
            if (pager.getCurrentItem() != page || pager.getAdapter() == null || pager.getAdapter().getCount() <= page) return false;
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            options[0] = shown.getView() == null ? null : shown.getView().findViewById(R.id.lv_question_option);
            return options[0] != null;
        });
        Thread.sleep(400); // the options refuse taps less than 300 ms apart (ClickGuard, wall clock)
        options[0].performItemClick(options[0].getAdapter().getView(option, null, options[0]), option, option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the chosen option's letter takes the selected look (a solid shape; unchosen ones keep the plain colour)
        assertTrue(options[0].getAdapter().getView(option, null, options[0]).findViewById(R.id.tv_option_index).getBackground() instanceof GradientDrawable);
    }

    /** 交卷, then the dialog's confirm; the dialog's text. */
    static String commit(Activity practice) {
        practice.findViewById(R.id.tv_commit_exercise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View[] confirm = new View[1];
        Loopers.idleUntil(() -> {
            for (Fragment f : ((FragmentActivity) practice).getSupportFragmentManager().getFragments()) {
                if (f instanceof CommitDialogFragment && f.getView() != null) {
                    confirm[0] = f.getView();
                }
            }
            return confirm[0] != null;
        });
        String text = ((TextView) confirm[0].findViewById(R.id.tv_content)).getText().toString();
        assertEquals("确定", ((TextView) confirm[0].findViewById(R.id.tv_positive)).getText().toString()); // the word a user taps
        confirm[0].findViewById(R.id.tv_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
