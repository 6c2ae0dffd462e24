/*
 * Checks the video tracker against Robolectric's ShadowMediaPlayer. Each case builds a bare
 * FragmentActivity holding one 320x180 cover view that carries its URL in a DefaultUrlProvider
 * tag. It registers a listener that records callbacks into a list, then shows a tracker bound to
 * that cover. Before that, media info or an IOException is registered for the URL, so the player
 * either prepares or fails. After each case the listener is removed, the player is released, and
 * the case waits until the manager holds no current tracker.
 */
package com.nd.android.bk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.url.DefaultUrlProvider;
import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.videomanager.interfaces.TrackerEventListener;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;
import com.nd.android.bk.video.view.DefaultVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackerTest {

    /**
     * Filled by the recorder in callback order. JUnit makes a new test object per case, so each
     * case starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records only the five callbacks it overrides, as short names, which the cases then look for.
     */
    private final VideoEventListener recorder = new TrackerEventListener() {
        @Override
        public void onPrepared(VideoTracker tracker) {
            events.add("prepared");
        }

        @Override
        public void onStarted(VideoTracker tracker) {
            events.add("started");
        }

        @Override
        public void onPaused(VideoTracker tracker) {
            events.add("paused");
        }

        @Override
        public void onPlaybackResumed(VideoTracker tracker) {
            events.add("resumed");
        }

        @Override
        public void onReleased(VideoTracker tracker) {
            events.add("released");
        }
    };

    @After
    public void release() {
        VideoTrackerManager.removeListener(recorder);
        VideoTrackerManager.releasePlayer();
        // Release can finish on a later looper turn, so the next case waits until no tracker
        // remains.
        waitFor(() -> VideoPlayerManager.getInstance().getCurrentTracker() == null);
    }

    private FragmentActivity pageWithVideo(String url) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View cover = new View(activity);
        cover.setId(R.id.view_tracker);
        // The cover carries its video URL through a DefaultUrlProvider stored under
        // tag_tracker_view.
        cover.setTag(R.id.tag_tracker_view, new DefaultUrlProvider(url));
        FrameLayout page = new FrameLayout(activity);
        page.addView(cover, new FrameLayout.LayoutParams(320, 180));
        activity.setContentView(page);
        return activity;
    }

    /**
     * 3000 rounds of 10 ms, about 30 seconds. On timeout it returns without failing, so callers
     * assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Showing a tracker lays the player over the tracked cover and plays the cover's video. */
    @Test
    public void showPlaysTheTrackedViewsVideoOverThePage() {
        String url = "http://video.example/a.mp4";
        // Registers a 60000 ms duration for this URL so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        FragmentActivity activity = pageWithVideo(url);
        View cover = activity.findViewById(R.id.view_tracker);
        VideoTrackerManager.addListener(recorder);

        VideoTracker tracker = VideoTrackerManager.getTracker(activity)
                .bindView(cover)
                .bindController(new DefaultVideoView(cover))
                .show();
        waitFor(() -> events.contains("started"));

        // Exactly prepared and then started, with nothing else recorded in between.
        assertEquals(List.of("prepared", "started"), events);
        assertTrue(VideoTrackerManager.isViewPlaying(activity, cover));
        assertSame(tracker, VideoTrackerManager.findTracker(activity));
        assertNotNull(tracker.getFloatLayer().getParent());
        assertEquals(View.VISIBLE, tracker.getFloatLayer().getVisibility());

        // Pausing and then starting again must record paused and then resumed, with isPlayerActive
        // going false and then true.
        VideoTrackerManager.pausePlayer();
        waitFor(() -> events.contains("paused"));
        assertFalse(VideoTrackerManager.isPlayerActive());
        com.nd.android.bk.video.tracker.TrackerManager.start();
        waitFor(() -> events.contains("resumed"));
        assertTrue(VideoTrackerManager.isPlayerActive());
    }

    /** A video the player can't open reports ERROR and plays nothing; the next one still plays. */
    @Test
    public void aBrokenVideoEndsInErrorAndTheNextOnePlays() {
        String bad = "http://video.example/missing.mp4";
        // The IOException makes opening this URL fail, which the manager must report as ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("404"));
        FragmentActivity activity = pageWithVideo(bad);
        View cover = activity.findViewById(R.id.view_tracker);
        VideoTrackerManager.addListener(recorder);

        VideoTrackerManager.getTracker(activity).bindView(cover).show();
        waitFor(() -> VideoPlayerManager.getInstance().getState() == PlayerMessageState.ERROR);
        assertEquals(PlayerMessageState.ERROR, VideoPlayerManager.getInstance().getState());
        assertFalse(VideoTrackerManager.isActivityPlaying(activity));

        String good = "http://video.example/b.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // A fresh page whose URL has media info. "started" appearing shows the earlier error left
        // the player able to play.
        FragmentActivity next = pageWithVideo(good);
        VideoTrackerManager.getTracker(next).bindView(next.findViewById(R.id.view_tracker)).show();
        waitFor(() -> events.contains("started"));
        assertTrue(VideoTrackerManager.isActivityPlaying(next));
    }
}
