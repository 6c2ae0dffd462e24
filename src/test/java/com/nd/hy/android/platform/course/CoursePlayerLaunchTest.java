/*
 * Covers opening the course player. launchDownloadedVideo downloads a video through the
 * CourseDownloadTest helpers, asks PlayerLauncher to play it from a bare FragmentActivity, and
 * returns the intent that activity started. Two tests build CoursePlayerActivity from that intent:
 * one with the download in place, one after its task is deleted. A third test checks that a
 * ReDownloadDialogFragment is gone after its host activity is recreated.
 */
package com.nd.hy.android.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.CoursePlayerActivity;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.nd.hy.android.platform.course.view.player.ReDownloadDialogFragment;
import com.nd.hy.android.platform.course.view.player.video.OfflineVideoController;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The course player: a downloaded video handed to PlayerLauncher opens in CoursePlayerActivity,
 * whose player plays it from the download.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerLaunchTest {

    @BeforeClass
    public static void server() {
        // The server is started once for the class, because each launch downloads the video from
        // it.
        StandInServer.start();
    }

    /** Downloads 会计基础's 第一节 导学 and asks the launcher to play it: the intent that it starts. */
    private static Intent launchDownloadedVideo() throws Exception {
        CourseDownloadTest.initCourseStudy();
        PlatformCourseInfo course = new PlatformCourseInfo();
        course.setCourseId("3");
        course.setTitle("会计基础");
        PlatformResource video = new PlatformResource();
        video.setResourceId("21");
        video.setTitle("第一节 导学");
        video.setType(ResourceType.VIDEO);
        CourseDownloadHelper.setExtraData("42_3");
        CourseDownloadHelper.enqueue(course, video, null);
        DownloadTask task = CourseDownloadTest.awaitFinished(ResourceType.VIDEO, "21");
        // Fails here if the download itself did not finish, so later assertions only concern the
        // player.
        assertTrue(task.isCompleted());

        // setup takes the host through create, start and resume before it launches anything.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PlayerLauncher(host).play(new PlayerLauncher.PlayRequestBuilder().setCourseInfo(course)
                .setResource(video).setDownloadTask(task).setLaunchActivity(true).build());
        // Robolectric records the started intent instead of running it; this returns null when
        // nothing was started, and the caller would then fail on getComponent.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void downloadedVideoOpensInCoursePlayerActivity() throws Exception {
        Intent started = launchDownloadedVideo();
        assertEquals(CoursePlayerActivity.class.getName(), started.getComponent().getClassName());

        // The player activity is built from exactly the intent PlayerLauncher produced.
        CoursePlayerActivity player = Robolectric.buildActivity(CoursePlayerActivity.class, started).setup().get();
        CoursePlayer view = player.findViewById(com.nd.hy.android.platform.course.R.id.cp_course_player);
        // A downloaded video must be driven by the offline controller.
        assertTrue(view.getPlayer() instanceof OfflineVideoController);
    }

    @Test
    public void deletedDownloadClosesCoursePlayerActivity() throws Exception {
        Intent started = launchDownloadedVideo();
        // the download is deleted before the player screen comes up
        TaskDao.deleteTask(CourseDownloadHelper.findTask(ResourceType.VIDEO, "21"));

        CoursePlayerActivity player = Robolectric.buildActivity(CoursePlayerActivity.class, started).setup().get();
        // The activity is expected to finish itself during setup once it finds no download behind
        // the intent.
        assertTrue(player.isFinishing());
    }

    @Test
    public void reDownloadPromptClosesWhenItsScreenIsRecreated() throws Exception {
        CourseDownloadTest.initCourseStudy();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        String tag = ReDownloadDialogFragment.class.getSimpleName();
        // The prompt is given an empty PlayRequest and shown under its simple class name as tag,
        // which the lookup below uses.
        new ReDownloadDialogFragment(new PlayerLauncher.PlayRequest()).show(host.get().getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();

        // rotated while the prompt is up: the prompt has lost its request and listener
        host.recreate();
        // recreate destroys and rebuilds the host, and after idling the fragment manager must no
        // longer hold a fragment under that tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag(tag));
    }
}
