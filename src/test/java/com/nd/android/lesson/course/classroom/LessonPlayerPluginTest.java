/*
 * Runs the lesson's course video and document reader under Robolectric against StandInServer,
 * signed in through AppChain with Wi-Fi as the active network. The tests open players through
 * ClassroomTabTest helpers. Each then checks either the video state reported by the player or the
 * JSON progress bodies the server stored under "progresses". The last test takes the monitor of
 * that stored list so an upload waits at the server while a second progress is cached. Each test
 * ends with a forced logout.
 */
package com.nd.android.lesson.course.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.model.StudyProgress;
import com.nd.android.lesson.view.plugin.StudyProgressHelper;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayerDialogFragment;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.smartcan.accountclient.UCManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * The lesson's own player plugins: in the course video, leaving Wi-Fi for mobile data pauses the lesson;
 * leaving it with back posts its study progress; in the course document reader, "学完了", a page read and
 * back post the study progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayerPluginTest {

    /**
     * Makes a connected network of the given type the active one in the shadow
     * ConnectivityManager; the name is set separately because ShadowNetworkInfo.newInstance takes
     * no type name.
     */
    private void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // mTypeName is the private NetworkInfo field behind getTypeName(), so code that checks the
        // name sees "WIFI" or "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * The server starts before the account services are initialised, and Wi-Fi is made active
     * last, so the mobile-data test starts from Wi-Fi and its switch is a real change.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @After
    public void tearDown() {
        // Forces a logout whatever state the test left, so no session carries into the next test.
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void mobileDataPausesTheLessonVideo() throws Exception {
        View window = ClassroomTabTest.playVideo();
        CoursePlayer player = window.findViewById(com.nd.hy.android.platform.course.R.id.cp_course_player);
        // The player's private videoManager field is read by reflection and used as a
        // PlayerListener, only to read the video state at the end.
        PlayerListener video = ReflectionHelpers.getField(player.getPlayer(), "videoManager");
        // Changing the shadow's active network sends no broadcast by itself, so
        // CONNECTIVITY_ACTION is sent by hand and the main looper idled to deliver it to the
        // player's receivers.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoState.Pause, video.getVideoState());
    }

    @Test
    public void leavingTheLessonVideoWithBackPostsItsProgress() throws Exception {
        ClassroomTabTest.playTwoSecondsAndGoBack(ClassroomTabTest.playVideo());
        // start() on the running server returns its stored list, which the wait below re-reads as
        // new posts arrive.
        java.util.List<JSONObject> posted = StandInServer.start().stored("progresses");
        // Earlier posts may belong to other resources, so the wait is for the last post to name
        // this lesson's video; after two seconds of play its current is expected to be at least 2.
        Loopers.idleUntil(() -> !posted.isEmpty() && "Lesson 1: assets".equals(posted.get(posted.size() - 1).optString("resource_name")));
        assertTrue(posted.get(posted.size() - 1).getInt("current") >= 2);
    }

    @Test
    public void readingADocumentPostsItsProgress() throws Exception {
        Activity study = ClassroomTabTest.study();
        RecyclerView catalog = study.findViewById(R.id.rv_course_study);
        // Row 2 of the study catalog is the document resource; the click opens the reader as a
        // dialog fragment after the looper runs.
        ClassroomTabTest.row(catalog, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) study).getSupportFragmentManager()
                .findFragmentByTag(AbsPlayerDialogFragment.TAG);
        // The dialog's decor view holds the reader widgets, so all later lookups go through it.
        View window = dialog.getDialog().getWindow().getDecorView();
        // The reader view is added after the dialog shows, so the test waits for it before
        // touching anything.
        Loopers.idleUntil(() -> window.findViewById(com.nd.hy.reader.R.id.reader_view) != null);
        // Marks the document finished, then turns to the page at index 1, which the server should
        // receive as current 2.
        window.findViewById(R.id.btn_study_complete).performClick();
        ((ViewPager) window.findViewById(com.nd.hy.reader.R.id.reader_view)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the reader and triggers the progress post.
        window.findViewById(com.nd.hy.reader.R.id.btn_back).performClick();
        Loopers.idleUntil(() -> !StandInServer.start().stored("progresses").isEmpty());
        // Only one progress is expected here, so the first stored body carries both the finished
        // flag and the page.
        JSONObject progress = StandInServer.start().stored("progresses").get(0);
        assertEquals(1, progress.getInt("is_finished"));
        assertEquals(2, progress.getInt("current"));
    }

    @Test
    public void progressSavedWhileTheCacheUploadsStaysForTheNextUpload() throws Exception {
        // Caches a progress under course 1 and resource 11, the pair queryStudyProgress(1, 11)
        // reads later.
        LessonStorage.saveStudyProgress(new StudyProgress(1, 30, 11, "Lesson 1", 1, 0), 11);
        java.util.List<JSONObject> posted = StandInServer.start().stored("progresses");
        // Holding the stored list's monitor keeps the upload waiting at the server until this
        // block ends.
        synchronized (posted) {
            StudyProgressHelper.INSTANCE.updateStudyProgress();
            // the upload is at the held server when the next lesson's progress is saved
            Loopers.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                    .anyMatch(frame -> frame.getClassName().startsWith("server.LessonViewRoutes")));
            // Lesson 2's progress is cached while the upload of lesson 1's is still in flight.
            LessonStorage.saveStudyProgress(new StudyProgress(1, 40, 12, "Lesson 2", 1, 0), 12);
        }
        // Once the monitor is released the upload completes and removes entry 11; entry 12, saved
        // during the upload, must still be cached for the next one.
        Loopers.idleUntil(() -> LessonStorage.queryStudyProgress(1, 11) == null);
        assertNotNull(LessonStorage.queryStudyProgress(1, 12));
    }
}
