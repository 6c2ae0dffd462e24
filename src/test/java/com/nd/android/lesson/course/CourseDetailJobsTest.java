package com.nd.android.lesson.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.course.detail.CoursePackageCardDialog;
import com.nd.android.lesson.course.packages.PackagesListActivity;
import com.nd.android.lesson.view.activity.CourseBuyActivity;
import com.nd.android.lesson.view.evaluate.CommentEditActivity;
import com.nd.android.lesson.view.fragment.CommentEditDialogFragment;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.android.lesson.view.activity.ShareLessonActivity;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayerDialogFragment;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.practice.PracticeTest;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import server.StandInServer;

/** Jobs behind a course's detail and the classroom: writing an evaluation, a course package, sharing to open. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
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
        // a course a test opened (its order) is closed again for the next test
        server.stored("lesson_orders").clear();
    }

    /** The screen's texts after a layout pass at phone size. */
    private static List<String> texts(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return Screens.visibleTexts(screen);
    }

    /** The dialog of the type that a screen (or a fragment in it) shows, once it shows. */
    private static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> type) {
        Loopers.idleUntil(() -> {
            try {
                return PracticeTest.shown(screen, type).getDialog().isShowing();
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return PracticeTest.shown(screen, type);
    }

    /** A course detail's 更多 (below the course's radios: the page scrolls up to it as a user does) → its package card. */
    private static DialogFragment packageCard(Activity detail) {
        Loopers.idleUntil(() -> texts(detail).contains("更多"));
        ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recyclerView)).scrollBy(0, 300);
        Walk.touch(detail, "更多");
        return shown((FragmentActivity) detail, CoursePackageCardDialog.class);
    }

    /** Whether a view under root shows the word. */
    private static boolean shows(View root, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    @Test
    public void anEvaluationWrittenReachesTheServer() throws Exception {
        // 免费开通 opens the free course at once; the study screen's 评价 opens the evaluation
        Activity study = Walk.tap(CourseBuyTest.detail(304, "财务管理入门"), "免费开通");
        Loopers.idleUntil(() -> texts(study).contains("第一节 什么是财务管理"));
        Activity edit = Walk.tap(study, "评价");
        Loopers.idleUntil(() -> edit.findViewById(R.id.et_course_evaluate) != null);
        // five lit stars (the score 5 it starts at); a finger on the fourth gives 4
        Walk.finger(edit.findViewById(R.id.iv_star4));
        ((EditText) edit.findViewById(R.id.et_course_evaluate)).setText("例题讲得很透");
        Walk.touch(edit, "发布");
        List<JSONObject> all = server.stored("course_evaluates");
        Loopers.idleUntil(() -> "例题讲得很透".equals(all.get(0).optString("content")));
        assertEquals(304, all.get(0).getInt("course_id"));
        assertEquals(4, all.get(0).getInt("score"));
        // the evaluation shows with its 追加评价, whose 发布 adds to it
        Loopers.idleUntil(() -> texts(edit).containsAll(List.of("例题讲得很透", "追加评价")));
        Walk.touch(edit, "追加评价");
        View window = shown((FragmentActivity) edit, CommentEditDialogFragment.class).getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.et_course_evaluate)).setText("第三章再多些例题");
        Walk.touch(window, "发布");
        Loopers.idleUntil(() -> "第三章再多些例题".equals(all.get(0).optString("additional_content")));
        // back on the study screen, 开始学习 opens the first lesson
        Walk.touch(study, "开始学习");
        assertTrue(((FragmentActivity) study).getSupportFragmentManager().findFragmentByTag(AbsPlayerDialogFragment.TAG) != null);
    }

    @Test
    public void anUnreadReplyToOnesEvaluationIsMarkedReadAndTheEvaluationKept() throws Exception {
        // the user's evaluation of 305 (by the session's user id) has an admin reply not yet read: showing it marks the reply read
        Activity home = Walk.signIn();
        JSONObject mine = new JSONObject().put("id", 850).put("user_id", AssistSession.getInstance().getStartTime()).put("course_id", 305)
                .put("content", "讲义很实用").put("score", 5).put("visible", 1).put("nick_name", "张三")
                .put("has_explain", true).put("explain_content", "谢谢支持").put("explain_read_status", 0)
                .put("create_time", "2026-11-24T08:00:00").put("update_time", "2026-11-24T08:00:00");
        List<JSONObject> all = server.stored("course_evaluates");
        all.add(0, mine);
        try {
            Activity edit = Screens.start(new Intent(home, CommentEditActivity.class).putExtra("COURSE_ID", 305));
            Loopers.idleUntil(() -> texts(edit).contains("讲义很实用"));
            Loopers.idleUntil(() -> mine.optInt("explain_read_status") == 1 || !all.contains(mine));
            assertTrue(all.contains(mine));
        } finally {
            all.remove(mine);
        }
    }

    @Test
    public void aCourseWithNoEvaluationOrQuestionShowsEachRowsWords() throws Exception {
        // 305 has no evaluation and no question yet: each row of its 详情 says what it is, the empty ones say so
        Activity detail = CourseBuyTest.detail(305, "会计实务精讲（赠纸质讲义）");
        Loopers.idleUntil(() -> texts(detail).contains("赵老师"));
        assertTrue(texts(detail).toString(), java.util.Collections.indexOfSubList(texts(detail),
                List.of("简介", "目录", "查看目录", "课程须知", "老师", "赵老师", "暂无评价", "还没有人提问")) > 0);
    }

    /** Shown text lines with no word in a row of the list (a list inside it has rows of its own). */
    private static int blankLines(View row) {
        if (!row.isShown() || row instanceof android.support.v7.widget.RecyclerView) return 0;
        if (row instanceof android.widget.TextView) return ((android.widget.TextView) row).length() == 0 && row.getHeight() > 0 ? 1 : 0;
        int n = 0;
        for (int i = 0; row instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            n += blankLines(((android.view.ViewGroup) row).getChildAt(i));
        }
        return n;
    }

    /** 304's detail scrolled down to its 相关课程 row, which holds 会计基础 (301). */
    private static Activity atRelatedCourses() throws Exception {
        Activity detail = CourseBuyTest.detail(304, "财务管理入门");
        android.support.v7.widget.RecyclerView rows = detail.findViewById(R.id.recyclerView);
        Loopers.idleUntil(() -> texts(detail).contains("赵老师"));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Loopers.idleUntil(() -> texts(detail).contains("会计基础"));
        return detail;
    }

    @Test
    public void aCoursesQuestionAndRelatedRowsCarryTheirHeadings() throws Exception {
        // 304 has evaluations, questions and a related course: 问答 and 相关课程 head their rows, which hold no blank line
        Activity detail = atRelatedCourses();
        android.support.v7.widget.RecyclerView rows = detail.findViewById(R.id.recyclerView);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, List.of("问答", "现值和终值有什么区别？")) > 0);
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, List.of("共2个问题", "相关课程", "章节课", "会计基础")) > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            int type = rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType();
            if (type == 8 || type == 21 || type == 13) assertEquals("row type " + type, 0, blankLines(rows.getChildAt(i)));
        }
    }

    @Test
    public void aRelatedCourseTappedOpensThatCourse() throws Exception {
        // 304's 相关课程 row holds 会计基础 (301): a finger on it opens 301
        Activity detail = atRelatedCourses();
        android.support.v7.widget.RecyclerView rows = detail.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == 13) {
                ((android.view.ViewGroup) rows.getChildAt(i).findViewById(R.id.recyclerView)).getChildAt(0).performClick();
            }
        }
        Intent[] open = new Intent[1];
        Loopers.idleUntil(() -> (open[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(open[0].toString(), 301, open[0].getLongExtra("COURSE_ID", open[0].getIntExtra("COURSE_ID", 0)));
    }

    @Test
    public void aRelatedRowRefreshedKeepsOneDivider() throws Exception {
        // 304's 相关课程 row, bound again on a refresh of the list, draws its dividers once
        Activity detail = atRelatedCourses();
        android.support.v7.widget.RecyclerView rows = detail.findViewById(R.id.recyclerView);
        rows.getAdapter().notifyDataSetChanged();
        texts(detail);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == 13) {
                assertEquals(1, ((android.support.v7.widget.RecyclerView) rows.getChildAt(i).findViewById(R.id.recyclerView)).getItemDecorationCount());
            }
        }
    }

    @Test
    public void aPaidCoursesAuditionOpensItsStudy() throws Exception {
        // 307's first chapter holds a replay to preview: a finger on 试听 opens the course's study, its chapters listed
        Activity detail = CourseBuyTest.detail(307, "纳税申报直播课");
        Loopers.idleUntil(() -> texts(detail).contains("试听"));
        Activity study = Walk.tap(detail, "试听");
        assertEquals(CourseStudyActivity.class, study.getClass());
        Loopers.idleUntil(() -> texts(study).containsAll(List.of("第一章 申报入门（试听）", "回放：个人所得税申报")));
        for (Activity back : new Activity[]{study, detail}) { // 返回 closes the study, then the detail
            Walk.touch(back, "返回");
            assertTrue(back.isFinishing());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTrialRecordingsOpenCourseLeadsToTheBuy() throws Exception {
        // 307 → 试听 → its replay plays as a trial: a finger on 开通课程 over the video opens the course's buy
        Activity detail = CourseBuyTest.detail(307, "纳税申报直播课");
        Loopers.idleUntil(() -> texts(detail).contains("试听"));
        Activity study = Walk.tap(detail, "试听");
        Loopers.idleUntil(() -> texts(study).contains("回放：个人所得税申报"));
        Activity record = Walk.tap(study, "回放：个人所得税申报");
        Loopers.idleUntil(() -> texts(record).contains("可免费试听15分钟"));
        Activity buy = Walk.tap(record, "开通课程");
        assertEquals(CourseBuyActivity.class, buy.getClass());
        Loopers.idleUntil(() -> texts(buy).containsAll(List.of("纳税申报直播课", "下一步")));
    }

    @Test
    public void aCoursePackageListsItsCourses() throws Exception {
        Activity packages = CourseBuyTest.card("会计全程班", PackagesListActivity.class);
        android.support.v7.widget.RecyclerView rows = packages.findViewById(R.id.recyclerView);
        Loopers.idleUntil(() -> texts(packages).containsAll(List.of("会计全程班", "会计基础")));
        assertEquals(4, rows.getAdapter().getItemCount());
    }

    @Test
    public void aCourseInAPackageOfFourOpensItsCardByMore() throws Exception {
        // 304 is in 会计全程班 of four courses: its detail shows three and 更多, whose card lists the fourth; 关闭 closes it
        Activity detail = CourseBuyTest.detail(304, "财务管理入门");
        DialogFragment card = packageCard(detail);
        View window = card.getDialog().getWindow().getDecorView();
        assertTrue(shows(window, "申报篇"));
        Walk.touch(window, "关闭");
        assertTrue(card.getDialog() == null || !card.getDialog().isShowing());
    }

    @Test
    public void aCoursePickedInThePackageCardListsItsOwnCatalogue() throws Exception {
        // 304 → 更多 → the card → 实务篇: the detail turns to 305, whose 目录 lists its chapters, not 304's
        Activity detail = CourseBuyTest.detail(304, "财务管理入门");
        Walk.touch(packageCard(detail).getDialog().getWindow().getDecorView(), "实务篇");
        Loopers.idleUntil(() -> texts(detail).contains("会计实务精讲（赠纸质讲义）"));
        Walk.touch(detail, "目录");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // a frame: the pager settles on 目录
        View window = detail.getWindow().getDecorView();
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("第一章 建账", "第二章 记账"))
                && !shown.contains("第一章 财务管理概述") && !shown.contains("第二章 资金时间价值"));
        // a finger on 305's paid chapter opens 305's buy: the whole course at ¥198
        Walk.touch(detail, "第一章 建账");
        View buy = CourseBuyTest.dialog((FragmentActivity) detail, "CourseBuyDialogFragment");
        for (String word : new String[]{"全部课程", "¥ 198"}) {
            assertTrue(word, shows(buy.getRootView(), word));
        }
    }

    @Test
    public void aShareToOpenCourseOpensOnceShared() throws Exception {
        Activity detail = CourseBuyTest.detail(306, "税法速记（分享开通）");
        detail.findViewById(R.id.tv_buy_course).performClick();
        Intent share = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ShareLessonActivity.class.getName(), share.getComponent().getClassName());
        Activity screen = Screens.start(share);
        Loopers.idleUntil(() -> texts(screen).contains("立即分享到朋友圈"));
        assertTrue(texts(screen).toString(), texts(screen).contains("分享课程"));
        // shared to 朋友圈, the course opens: its study screen's notice closes on 我知道了
        ShareSDK.installed.add("WechatMoments");
        try {
            Walk.touch(screen, "立即分享到朋友圈");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Loopers.idleUntil(screen::isFinishing);
        } finally {
            ShareSDK.installed.remove("WechatMoments");
        }
        shadowOf(detail).receiveResult(share, shadowOf(screen).getResultCode(), null);
        Intent[] open = new Intent[1];
        Loopers.idleUntil(() -> (open[0] = shadowOf(detail).getNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(CourseStudyActivity.class.getName()));
        Activity study = Screens.start(open[0]);
        DialogFragment notice = shown((FragmentActivity) study, CommenNotifyDialog.class);
        Walk.touch(notice.getDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(notice.getDialog() == null || !notice.getDialog().isShowing());
    }
}
