/*
 * The first test plays a video on a bare FragmentActivity, then steps the activity controller
 * through pause, stop and destroy, checking VideoPlayerManager's state and VideoTrackerManager's
 * per-activity tracker after each step. Playback advances through the main looper, so waitFor
 * idles it in a bounded loop and the asserts after it do the failing. The second test builds two
 * activities and destroys only one, to check that destroy clears just that activity's tracker.
 */
package com.nd.sdp.android.lifecycle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.bk.video.R;
import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.url.DefaultUrlProvider;
import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.view.DefaultVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/**
 * Lifecycle binder: the video tracker binds its page lifecycle tracker to the page through
 * the binder's headless fragment; pausing the page pauses the playing video, destroying it
 * releases the page's trackers.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleBinderTest {

    @Test
    public void pageLifecyclePausesAndReleasesItsVideo() {
        String url = "http://video.example/a.mp4";
        // ShadowMediaPlayer needs media info registered for the URL; here it is 60_000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = page.get();
        View cover = new View(activity);
        // The tracker is bound to this view, which carries the URL provider under
        // R.id.tag_tracker_view.
        cover.setId(R.id.view_tracker);
        cover.setTag(R.id.tag_tracker_view, new DefaultUrlProvider(url));
        FrameLayout root = new FrameLayout(activity);
        // A fixed 320x180 size gives the cover view a non-zero area inside the root.
        root.addView(cover, new FrameLayout.LayoutParams(320, 180));
        activity.setContentView(root);

        VideoTrackerManager.getTracker(activity).bindView(cover).bindController(new DefaultVideoView(cover)).show();
        // waitFor does not fail by itself; the assert on the next line does if playback never
        // became active.
        waitFor(VideoTrackerManager::isPlayerActive);
        assertTrue(VideoTrackerManager.isActivityPlaying(activity));

        // Pausing the activity must move the player to PAUSED through the page lifecycle tracker
        // alone.
        page.pause();
        waitFor(() -> VideoPlayerManager.getInstance().getState() == PlayerMessageState.PAUSED);
        assertEquals(PlayerMessageState.PAUSED, VideoPlayerManager.getInstance().getState());

        page.stop().destroy();
        // After destroy no tracker remains for the activity and the player is no longer active.
        assertNull(VideoTrackerManager.peekTracker(activity));
        assertFalse(VideoTrackerManager.isPlayerActive());
    }

    /** Destroying a second video page releases its own tracker only; the earlier page keeps its tracker. */
    @Test
    public void destroyingASecondPageKeepsTheEarlierPagesTracker() {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityController<FragmentActivity> second = Robolectric.buildActivity(FragmentActivity.class).setup();
        VideoTracker kept = VideoTrackerManager.getTracker(first);
        VideoTrackerManager.getTracker(second.get());

        // Only the second page runs its full teardown; the first stays resumed.
        second.pause().stop().destroy();
        assertNull(VideoTrackerManager.peekTracker(second.get()));
        assertSame(kept, VideoTrackerManager.peekTracker(first));
    }

    /**
     * Runs at most 3000 rounds of a main-looper idle plus a 10 ms sleep, about 30 seconds of
     * sleeping, and returns quietly if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, with the cause kept.
                throw new AssertionError(e);
            }
        }
        // A final idle runs messages posted after the last check, so the caller's asserts see
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
