package com.nd.android.lesson.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.classroom.LessonListActivity;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.service.api.facade.PurchaseCheckApi;
import com.nd.android.lesson.view.activity.CourseBuyActivity;
import com.nd.android.lesson.view.activity.CourseTransferActivity;
import com.nd.android.lesson.view.pay.PayDialogFragment;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.StandInServer;

/** The lesson screens' jobs from their entries: course router, course detail, my courses. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    private Activity home;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** The screen's texts after a layout pass at phone size. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return Screens.visibleTexts(activity);
    }

    private Activity started(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Screens.start(next);
    }

    /** The router opens a joined course on its study screen and another on its detail. */
    @Test
    public void routerOpensStudyForAJoinedCourseAndDetailOtherwise() throws Exception {
        Walk.signIn(); // the seeded user, who joined 301
        assertEquals(CourseStudyActivity.class.getName(), routed(301));
        assertEquals(CourseDetailActivityV2.class.getName(), routed(302));
    }

    private String routed(long courseId) throws Exception {
        CourseTransferActivity.start(home, courseId, "");
        Activity router = started(home);
        Loopers.idleUntil(() -> Shadows.shadowOf(router).peekNextStartedActivity() != null);
        return Shadows.shadowOf(router).getNextStartedActivity().getComponent().getClassName();
    }

    /** The course detail shows the course, its price and the buy button. */
    @Test
    public void courseDetailShowsTheCourse() throws Exception {
        CourseDetailActivityV2.start(home, 301, "Accounting basics");
        Activity detail = started(home);
        Loopers.idleUntil(() -> texts(detail).contains("Teacher Wang"));
        assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of("详情", "目录", "老师", "Accounting basics", "Chapter 1")));
    }

    /** My courses lists the courses the user joined. */
    @Test
    public void myCoursesListsTheJoinedCourse() throws Exception {
        Walk.signIn();
        MyCourseActivity.start(home);
        Activity mine = started(home);
        Loopers.idleUntil(() -> texts(mine).contains("Accounting basics"));
        assertTrue(texts(mine).toString(), texts(mine).contains("Chapter course"));
    }

    /** Paying for a course creates its order, and the pay SDK (WeChat stand-in) leaves it unpaid. */
    @Test
    public void payDialogLeavesTheOrderUnpaid() throws Exception {
        Chapter whole = new Chapter();
        whole.setIsAll(true);
        whole.setPrice(9900);
        CoursePayInfo payInfo = new CoursePayInfo();
        payInfo.setCourseId(302);
        payInfo.setType(1);
        payInfo.setCourseTitle("Accounting workbook");
        payInfo.setChapters(new java.util.ArrayList<>(List.of(whole)));
        PriceStrategy wholeOnly = new PriceStrategy();
        wholeOnly.setSaleType(1);
        wholeOnly.setSalePrice(9900);
        payInfo.setPriceStrategy(wholeOnly);
        // the chapters to buy (a recording's 目录 or 开通课程 opens them) go on by 下一步 to the pay dialog
        FragmentActivity host = (FragmentActivity) Screens.start(new Intent(home, CourseBuyActivity.class).putExtra("COURSE_PAY_INFO", payInfo));
        Walk.touch(host, "下一步");
        Loopers.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("PayDialogFragment") != null);
        PayDialogFragment dialog = (PayDialogFragment) host.getSupportFragmentManager().findFragmentByTag("PayDialogFragment");
        Loopers.idleUntil(() -> dialog.getView() != null);
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        dialog.getView().findViewById(R.id.btn_ensure).performClick();
        List<JSONObject> orders = StandInServer.start().stored("lesson_orders");
        Loopers.idleUntil(() -> orders.size() == 1);
        // the pay SDK answers from a thread of its own: its toast is shown in this test, not in the next one's start
        Loopers.idleUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        assertEquals(0, orders.get(0).getInt("order_status"));
        assertEquals(Boolean.FALSE, PurchaseCheckApi.isPurchased(302));
    }

    /** A book's 立即购买 opens its sheet at 1 copy: + adds a copy to the price, 确定 goes on to pay for both. */
    @Test
    public void aBookIsBoughtByTheCopy() throws Exception {
        Walk.signIn();
        BookDetailActivity.start(home, 302, "Accounting workbook");
        FragmentActivity book = (FragmentActivity) started(home);
        Loopers.idleUntil(() -> texts(book).containsAll(List.of("¥39", "立即购买")));
        Walk.touch(book, "立即购买");
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1", ((TextView) sheet.findViewById(R.id.tv_buy_count)).getText().toString());
        Walk.touch(sheet, "+");
        assertEquals("2", ((TextView) sheet.findViewById(R.id.tv_buy_count)).getText().toString());
        assertEquals("¥ 78", ((TextView) sheet.findViewById(R.id.tv_need_to_pay_price)).getText().toString());
        Walk.touch(sheet, "确定");
        Loopers.idleUntil(() -> book.getSupportFragmentManager().findFragmentByTag("PayDialogFragment") != null);
    }

    /** The classroom lists the special's recommended courses. */
    @Test
    public void classroomListsTheRecommendedCourses() throws Exception {
        LessonListActivity.start(home);
        Activity classroom = started(home);
        Loopers.idleUntil(() -> texts(classroom).contains("Accounting basics"));
        assertTrue(texts(classroom).toString(), texts(classroom).containsAll(List.of("课堂", "120人在学")));
    }

    /** A classroom left before the course-state check answers hears no answer, so its course tap opens nothing late. */
    @Test
    public void aLeftClassroomHearsNoLateCourseState() throws Exception {
        TestScheduler io = new TestScheduler(); // the check waits until the screen is gone
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            ActivityController<LessonListActivity> classroom = Robolectric.buildActivity(LessonListActivity.class).setup();
            android.view.ViewGroup frame = (android.view.ViewGroup) classroom.get().findViewById(R.id.appbar_layout).getParent();
            View loading = frame.getChildAt(frame.getChildCount() - 1); // the classroom's pb_loading, after the course list's own
            ((AdView) classroom.get().findViewById(R.id.ad)).getiJump2CourseDetailsListener().startDownload(301, "Accounting basics", null, null);
            classroom.pause().stop().destroy();
            io.triggerActions();
            for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) { // 2 s for a late answer to hide it
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, loading.getVisibility());
        } finally {
            RxJavaHooks.reset();
        }
    }
}
