package com.nd.android.lesson.course.classroom;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.live.LiveListActvity;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayerDialogFragment;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDocPage;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;
import com.nd.smartcan.accountclient.UCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import server.StandInServer;

/** The classroom tab from home: its courses and today's lives, and on to a course, my courses and all lives. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTabTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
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
        // a course a test opened (its order) is closed again for the next test, and the progress it posted gone
        StandInServer.start().stored("lesson_orders").clear();
        StandInServer.start().stored("progresses").clear();
    }

    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return Screens.visibleTexts(activity);
    }

    /** Row i of a list, after a layout pass. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        layOut(list);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    /** The course names a list shows, after a layout pass. */
    static List<String> courseNames(RecyclerView list) {
        layOut(list);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.tv_course_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * The screen of the given class that a screen starts next (home also starts its survey), started. The started
     * screens are taken newest first: one started before it (home's survey) is set aside, not left for a later tap.
     */
    public static Activity next(Activity screen, Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        Loopers.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        return Screens.start(next[0]);
    }

    /** Home → 课堂, its course list loaded. */
    static Activity classroom() throws Exception {
        Activity home = Walk.home();
        home.findViewById(com.up591.android.R.id.radio_classroom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView courses = home.findViewById(R.id.recyclerView);
        Loopers.idleUntil(() -> courses.getAdapter().getItemCount() > 1);
        return home;
    }

    /** Home → 课堂 → the joined course's card → its study screen. */
    static Activity study() throws Exception {
        Activity home = classroom();
        row(home.findViewById(R.id.recyclerView), 0).performClick();
        Activity study = next(home, CourseStudyActivity.class);
        Loopers.idleUntil(() -> texts(study).contains("Lesson 1: assets"));
        return study;
    }

    /** Home → 课堂 → course 301 → its video row, playing; the player's window. */
    static View playVideo() throws Exception {
        Activity study = study();
        RecyclerView catalog = study.findViewById(R.id.rv_course_study);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.start().url() + "/files/videos/30111/sd.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        row(catalog, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return playing(study);
    }

    /** The player the study screen opened, once its video plays; the player's window. */
    static View playing(Activity study) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) study).getSupportFragmentManager()
                .findFragmentByTag(AbsPlayerDialogFragment.TAG);
        CoursePlayer player = dialog.getDialog().findViewById(com.nd.hy.android.platform.course.R.id.cp_course_player);
        PlayerListener video = ReflectionHelpers.getField(player.getPlayer(), "videoManager");
        Loopers.idleUntil(() -> video.getVideoState() == VideoState.Playing);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The playing video buffers and plays two seconds (the engine's position check ticks in real time), then back leaves it. */
    static void playTwoSecondsAndGoBack(View window) {
        CoursePlayer player = window.findViewById(com.nd.hy.android.platform.course.R.id.cp_course_player);
        PlayerListener video = ReflectionHelpers.getField(player.getPlayer(), "videoManager");
        android.media.MediaPlayer mp = ReflectionHelpers.callInstanceMethod(video.getVideoEngine(), "getMediaPlayer");
        ((android.media.MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener"))
                .onBufferingUpdate(mp, 100);
        long end = System.currentTimeMillis() + 1500;
        Loopers.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return video.getTime() >= 2000 && System.currentTimeMillis() > end;
        });
        // the playing check's tick at that time (every 300 ms of real time, which a loaded machine may not have run yet):
        // the plugins read the position from it
        com.nd.hy.android.video.core.GestureListenerRegistry.get(video.getCacheKey()).onBufferEnd();
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void studyPlaysAVideo() throws Exception {
        playVideo();
    }

    /** 课堂 → 财务管理入门 → 免费开通 → 开始学习: its first lesson plays; back, the study screen offers 继续学习 where it was left. */
    @Test
    public void aFreeCoursesFirstLessonPlaysAndIsContinued() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.start().url() + "/files/videos/30411/sd.mp4"),
                new ShadowMediaPlayer.MediaInfo(480000, 0));
        Activity study = Walk.tap(com.nd.android.lesson.course.CourseBuyTest.detail(304, "财务管理入门"), "免费开通");
        Loopers.idleUntil(() -> texts(study).contains("开始学习"));
        Walk.touch(study, "开始学习");
        playTwoSecondsAndGoBack(playing(study));
        List<org.json.JSONObject> posted = StandInServer.start().stored("progresses");
        Loopers.idleUntil(() -> posted.stream().anyMatch(p -> p.optLong("course_id") == 304));
        Loopers.idleUntil(() -> texts(study).containsAll(List.of("上次学到：第一节 什么是财务管理", "继续学习")));
    }

    /** The video's linked handout shows beside it, each page at its time from the stand-in. */
    @Test
    public void videoShowsItsSlides() throws Exception {
        View window = playVideo();
        Loopers.idleUntil(() -> window.findViewById(com.nd.hy.reader.R.id.reader_view) != null);
        android.support.v4.view.ViewPager pages = window.findViewById(com.nd.hy.reader.R.id.reader_view);
        assertEquals(3, pages.getAdapter().getCount());
        List<com.nd.hy.android.reader.core.model.Page> list = DocVideoController.getInstance("").getDocument().getPageList();
        assertEquals(List.of(0, 200, 400), List.of(((VideoDocPage) list.get(0)).getDuration(),
                ((VideoDocPage) list.get(1)).getDuration(), ((VideoDocPage) list.get(2)).getDuration()));
    }

    /** The video's exercise points from the stand-in are marked on its bar at their times. */
    @Test
    public void videoShowsItsExercisePoints() throws Exception {
        View window = playVideo();
        android.view.ViewGroup bar = window.findViewById(com.nd.hy.android.video.exercise.R.id.abs_exercise);
        Loopers.idleUntil(() -> bar.getChildCount() == 2);
        assertEquals(120, ((VideoQuestion) bar.getChildAt(0).getTag()).getQuestionInTime());
        assertEquals(300, ((VideoQuestion) bar.getChildAt(1).getTag()).getQuestionInTime());
    }

    @Test
    public void studyReadsADocument() throws Exception {
        Activity study = study();
        RecyclerView catalog = study.findViewById(R.id.rv_course_study);
        assertEquals("3页", ((android.widget.TextView) row(catalog, 2).findViewById(R.id.tv_chapter_resource_content)).getText().toString());
        row(catalog, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) study).getSupportFragmentManager()
                .findFragmentByTag(AbsPlayerDialogFragment.TAG);
        View window = dialog.getDialog().getWindow().getDecorView();
        Loopers.idleUntil(() -> window.findViewById(com.nd.hy.reader.R.id.reader_view) != null);
        android.support.v4.view.ViewPager pages = window.findViewById(com.nd.hy.reader.R.id.reader_view);
        assertEquals(3, pages.getAdapter().getCount());
        // the first page's picture shows, no load failure
        android.widget.ImageView page = window.findViewById(com.nd.hy.android.reader.image.R.id.pv_image);
        Loopers.idleUntil(() -> page.getDrawable() != null);
        assertEquals(View.GONE, window.findViewById(com.nd.hy.android.reader.image.R.id.tv_reload).getVisibility());
    }

    /**
     * The study screen's 下载: a finger on the chapter's title folds it and opens it again, one on the handout's title
     * downloads it, 全部开始 the rest (the lesson video, its task holding the cached course); 删除 → 全选 picks both.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    public void studyDownloadsTheCourse() throws Exception {
        Activity study = study();
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Walk.touch(study, "下载");
        Activity downloads = next(study, com.nd.android.lesson.view.activity.CourseDownloadActivity.class);
        Loopers.idleUntil(() -> texts(downloads).contains("全部开始"));
        Walk.touch(downloads, "Chapter 1");
        assertTrue(texts(downloads).toString(), !texts(downloads).contains("Lesson 1: assets"));
        Walk.touch(downloads, "Chapter 1");
        assertTrue(texts(downloads).toString(), texts(downloads).containsAll(List.of("Lesson 1: assets", "Handout 1: assets")));
        Walk.touch(downloads, "Handout 1: assets");
        Loopers.idleUntil(() -> {
            com.nd.hy.android.download.core.data.model.DownloadTask handout = com.nd.hy.android.platform.course.view.download.CourseDownloadHelper
                    .findTask(com.nd.hy.android.platform.course.view.model.ResourceType.DOCUMENT, "30112");
            return handout != null && handout.isCompleted();
        });
        downloads.findViewById(R.id.btn_all_start).performClick();
        // both resource rows end done: each shows its size in place of its progress
        RecyclerView rows = downloads.findViewById(R.id.rv_course_download);
        Loopers.idleUntil(() -> {
            texts(downloads);
            int done = 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                done += ((android.widget.TextView) row.findViewById(R.id.tv_chapter_name)).length() > 0
                        && row.findViewById(R.id.tv_download_complete).isShown()
                        && !row.findViewById(R.id.tv_progress).isShown() ? 1 : 0;
            }
            return done == 2;
        });
        // the task keeps what its offline player opens: the course and the resource
        String extra = com.nd.hy.android.platform.course.view.download.CourseDownloadHelper.findTask(
                com.nd.hy.android.platform.course.view.model.ResourceType.VIDEO, "30111").getRepositories().get(0).getExtraData();
        assertTrue(extra, extra.contains("repoExtraDataPlatformResource"));
        Walk.touch(downloads, "删除");
        Walk.touch(downloads, "全选");
        assertEquals("删除(2)", ((android.widget.TextView) downloads.findViewById(R.id.btn_delete)).getText().toString());
        // the download manager and the storage are process singletons: the next test's app starts its own
        com.nd.hy.android.download.core.DownloadManager.getInstance().stopAll();
        // its screens hear no more of it (their late status events would ask the manager that is gone)
        ReflectionHelpers.<java.util.List<?>>getField(com.nd.hy.android.download.core.DownloadManager.getInstance(), "listeners").clear();
        ReflectionHelpers.setStaticField(com.nd.hy.android.download.core.DownloadManager.class, "instance", null);
        com.activeandroid.ActiveAndroid.dispose();
    }

    /** The download list of a course whose top chapter has no lessons of its own keeps its sub-chapter's lessons. */
    @Test
    public void theDownloadListKeepsASubChaptersLessons() {
        com.nd.android.lesson.model.LessonResource lesson = new com.nd.android.lesson.model.LessonResource();
        lesson.setHasBuy(true);
        lesson.setResourceType(1);
        com.nd.android.lesson.model.Chapter part = new com.nd.android.lesson.model.Chapter();
        part.setHasBuy(1);
        part.setLessonResources(new java.util.ArrayList<>(List.of(lesson)));
        com.nd.android.lesson.model.Chapter top = new com.nd.android.lesson.model.Chapter();
        top.setHasBuy(1);
        top.setChapters(new java.util.ArrayList<>(List.of(part)));
        top.setLessonResources(new java.util.ArrayList<>());
        assertEquals(List.of(part, lesson),
                new com.nd.android.lesson.view.activity.CourseDownloadActivity().collectDownloadItems(top, 0));
    }

    /** Course 301's live of the hour shows on the study screen's bottom line, its title before its time: a finger on it enters the room, where 目录 opens the catalog. */
    @Test
    public void studyShowsItsLiveOnNow() throws Exception {
        Activity study = study();
        List<String> shown = texts(study);
        int title = shown.indexOf("Live 1: assets");
        // on now, or about to begin (it starts at the stand-in's now)
        assertTrue(shown.toString(), title >= 0 && title + 1 < shown.size() && shown.get(title + 1).matches("(正在授课|直播时间) .*-.*"));
        Walk.touch(study, "Live 1: assets");
        FragmentActivity live = (FragmentActivity) next(study, com.nd.android.lesson.view.activity.LiveVideoActivity.class);
        // in the room, 目录 opens the course's catalog
        Walk.touch(live, "目录");
        assertTrue(live.getSupportFragmentManager().findFragmentByTag("ResourceMenuDialogFragment") != null);
    }

    /** Course 303's live line enters its room, which asks for the microphone: 取消 closes the ask and the room stays. */
    @Test
    public void theLiveRoomStaysWhenItsMicrophoneAskIsCancelled() throws Exception {
        Activity home = classroom();
        row(home.findViewById(R.id.recyclerView), 1).performClick();
        Activity course = next(home, CourseStudyActivity.class);
        Loopers.idleUntil(() -> texts(course).contains("Live 1: VAT"));
        Walk.touch(course, "Live 1: VAT");
        Activity live = next(course, com.nd.android.lesson.view.activity.LiveVideoActivity.class);
        android.app.Dialog[] ask = new android.app.Dialog[1];
        java.util.ArrayList<View> words = new java.util.ArrayList<>();
        Loopers.idleUntil(() -> {
            if ((ask[0] = ShadowDialog.getLatestDialog()) == null) return false;
            ask[0].getWindow().getDecorView().findViewsWithText(words, "请在系统设置中允许使用麦克风权限", View.FIND_VIEWS_WITH_TEXT);
            return ask[0].isShowing() && !words.isEmpty();
        });
        Walk.touch(ask[0].getWindow().getDecorView(), "取消");
        assertTrue(!ask[0].isShowing() && !live.isFinishing());
    }

    /** The share sheet that shows: its platforms (home's ad dialog, shown when its picture has loaded, may come after it). */
    static GridView shareSheet() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(com.nd.hy.android.hermes.assist.R.id.gv_recommend_share) != null)
                .reduce((first, last) -> last).orElseThrow(() -> new AssertionError("no share sheet"));
        assertTrue(sheet.isShowing());
        return sheet.findViewById(com.nd.hy.android.hermes.assist.R.id.gv_recommend_share);
    }

    /** The study screen's 分享: the sheet's 微信 shares the course's title and its page, which the stand-in serves. */
    @Test
    public void studySharesTheCourse() throws Exception {
        Activity study = study();
        // the online params that name the course's page, fetched on the first-time subject choice
        Loopers.idleUntil(() -> OnlineParamUtils.getParamValueWithParamName("course_h5_url") != null);
        ShareSDK.installed.add("Wechat");
        study.findViewById(R.id.ib_share).performClick();
        GridView platforms = shareSheet();
        assertEquals(5, platforms.getAdapter().getCount());
        platforms.performItemClick(null, 0, 0);
        Object[] shared = ShareSDK.shared.get(ShareSDK.shared.size() - 1);
        assertEquals("Wechat", shared[0]);
        assertEquals("Accounting basics", ((Platform.ShareParams) shared[1]).getTitle());
        String link = ((Platform.ShareParams) shared[1]).getUrl();
        assertEquals(StandInServer.start().url() + "/web/course/301", link);
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Accounting basics"));
        page.disconnect();
    }

    /** Today's live of the joined course (301, on now) enters its live room and chat, not the detail to buy it. */
    @Test
    public void todaysLiveOfTheJoinedCourseEntersItsRoom() throws Exception {
        Activity home = classroom();
        RecyclerView lives = home.findViewById(R.id.mrv_live_foreshow);
        Loopers.idleUntil(() -> lives.getAdapter().getItemCount() > 0);
        row(lives, 0).performClick();
        Activity live = next(home, com.nd.android.lesson.view.activity.LiveVideoActivity.class);
        // once the room is joined, a tap on the chat input opens it; the chat bar shows
        View input = live.findViewById(R.id.et_chat_text);
        Loopers.idleUntil(() -> {
            input.performClick();
            return live.findViewById(R.id.view_shadow).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_chat_layout).getVisibility());
    }

    @Test
    public void classroomOpensACourseDetail() throws Exception {
        Activity home = classroom();
        row(home.findViewById(R.id.recyclerView), 3).performClick();
        Activity detail = next(home, CourseDetailActivityV2.class);
        Loopers.idleUntil(() -> texts(detail).containsAll(List.of("会计实务精讲（赠纸质讲义）", "第一章 建账")));
        // its catalog row, scrolled to, switches to the 目录 tab
        ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollToPosition(2);
        Walk.touch(detail, "查看目录");
        android.support.design.widget.TabLayout tabs = detail.findViewById(R.id.tl_course_detail);
        assertEquals("目录", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        detail.findViewById(R.id.ib_share).performClick();
        assertEquals(5, shareSheet().getAdapter().getCount());
    }

    /** At the default screen a drag up moves 课堂's bar off and shows the first course card, which a finger opens (joined: its study screen); a drag over the list shows the later ones. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // rows as high as a phone's text
    public void theCourseListShowsItsCardsAtTheDefaultScreen() throws Exception {
        Activity home = classroom();
        RecyclerView courses = home.findViewById(R.id.recyclerView);
        View window = home.getWindow().getDecorView();
        Walk.drag(window, 160, 400, 0);
        View first = courses.getChildAt(0), later = courses.getChildAt(2).findViewById(R.id.tv_course_name);
        assertTrue(shown(first.findViewById(R.id.tv_course_name)) && !shown(later));
        Walk.finger(first);
        next(home, CourseStudyActivity.class);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        Walk.drag(window, 160, at[1] + first.getHeight() / 2f, 0);
        assertTrue(shown(later));
    }

    /** Whether all of a view is on the screen. */
    private static boolean shown(View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        return view.getHeight() > 0 && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight();
    }

    /** 课堂 → 纳税申报直播课 (307): while its detail loads the bottom bar offers no 试听; loaded, its 试听 shows. */
    @Test
    public void aCourseDetailOffersNoAuditionWhileItLoads() throws Exception {
        Activity home = classroom();
        Activity detail;
        // the stand-in's course details read the progresses: held, the detail stays loading
        List<org.json.JSONObject> progresses = StandInServer.start().stored("progresses");
        synchronized (progresses) {
            row(home.findViewById(R.id.recyclerView), 6).performClick();
            detail = next(home, CourseDetailActivityV2.class);
            assertTrue(texts(detail).toString(), texts(detail).contains("咨询") && !texts(detail).contains("试听"));
        }
        Loopers.idleUntil(() -> texts(detail).containsAll(List.of("纳税申报直播课", "试听")));
    }

    @Test
    public void classroomOpensMyCourses() throws Exception {
        Activity home = classroom();
        texts(home);
        assertEquals(480, home.findViewById(com.up591.android.R.id.fl_classroom_container).getWidth());
        // 财务管理入门 → 免费开通 → back: my courses lists it beside the joined course
        row(home.findViewById(R.id.recyclerView), 2).performClick();
        Activity detail = next(home, CourseDetailActivityV2.class);
        Loopers.idleUntil(() -> texts(detail).contains("免费开通"));
        Activity study = Walk.tap(detail, R.id.tv_buy_course);
        study.onBackPressed();
        detail.onBackPressed();
        home.findViewById(R.id.rl_my_course).performClick();
        Activity mine = next(home, MyCourseActivity.class);
        Loopers.idleUntil(() -> texts(mine).containsAll(List.of("我的课程", "Accounting basics", "财务管理入门")));
    }

    @Test
    public void aPartlyPaidCourseOffersItsOtherChapters() throws Exception {
        // its first chapter paid (the payment a test sets): 我的课程 → 会计实务精讲 → 开通更多 opens the chapters to buy
        List<org.json.JSONObject> orders = StandInServer.start().stored("lesson_orders");
        org.json.JSONObject paid = new org.json.JSONObject().put("user_id", 10001).put("course_id", 305)
                .put("order_status", 1).put("res_sub_ids", new org.json.JSONArray().put(3051));
        orders.add(paid); // tearDown clears it
        Activity home = classroom();
        home.findViewById(R.id.rl_my_course).performClick();
        Activity mine = next(home, MyCourseActivity.class);
        Loopers.idleUntil(() -> texts(mine).contains("会计实务精讲（赠纸质讲义）"));
        ((RecyclerView) mine.findViewById(R.id.rv_my_course)).scrollToPosition(1);
        Walk.touch(mine, "会计实务精讲（赠纸质讲义）");
        Activity course = next(mine, CourseStudyActivity.class);
        Loopers.idleUntil(() -> texts(course).contains("您还有 1 个章节未开通"));
        Walk.touch(course, "开通更多");
        assertTrue(((FragmentActivity) course).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("CourseBuyDialogFragment") != null);
    }

    /** 课堂's order (默认) opens the course filter: 免费 turned to by a finger, 确定 in the dialog lists the free courses only. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // rows as high as a phone's text
    public void classroomFiltersItsCourses() throws Exception {
        Activity home = classroom();
        // 默认 stands at the foot of the course list, below the screen until the bar is dragged off
        Walk.drag(home.getWindow().getDecorView(), 240, 300, 0);
        Walk.touch(home, "默认");
        View filter = com.up91.android.exercise.practice.PracticeTest.shown((android.support.v4.app.FragmentActivity) home,
                SelectCourseDialogFragment.class).getDialog().getWindow().getDecorView(); // not home's ad dialog, which may show later
        Walk.touch(filter, "免费");
        try {
            Walk.touch(filter, "确定");
            assertEquals("免费", ((android.widget.TextView) home.findViewById(R.id.tv_exam_type)).getText().toString());
            // the cards priced 0: the free live class, 304 and 306; none of the paid ones
            RecyclerView courses = home.findViewById(R.id.recyclerView);
            Loopers.idleUntil(() -> courseNames(courses).equals(List.of("Tax law live class", "财务管理入门", "税法速记（分享开通）")));
        } finally {
            com.nd.android.lesson.course.util.FilterOptions.setSortIndex(0);
        }
    }

    @Test
    public void classroomOpensAllLives() throws Exception {
        Activity home = classroom();
        RecyclerView lives = home.findViewById(R.id.mrv_live_foreshow);
        Loopers.idleUntil(() -> lives.getAdapter().getItemCount() > 2);
        home.findViewById(R.id.rl_live_foreshow_header).performClick();
        Activity all = next(home, LiveListActvity.class);
        Loopers.idleUntil(() -> texts(all).containsAll(List.of("Live 1: assets", "Live 1: VAT", "Live 2: liabilities")));
    }
}
