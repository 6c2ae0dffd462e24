/*
 * Runs the default player configuration end to end on Robolectric. A builder-made PlayerListener
 * loads its plugins into the container, takes one video from its content source, and plays it on
 * the MediaPlayer engine over a shadow MediaPlayer. The tests also check that a subtitle cue and
 * the control bar are shown. setUp gives each test an activity with an id-bearing container and an
 * empty temp video registered as 60 s long, and runUntil pumps the main looper while background
 * checks finish. Two tests cover the end of playback: a video played to its end stays Finish, and
 * a completion arriving while replay starts does not stop the new run.
 */
package com.nd.hy.android.video;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.video.activity.ActivityPlayerHost;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Subtitle;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.mp.MPEngine;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.plugins.subtitle.SubtitleManager;
import com.nd.hy.android.video.plugins.subtitle.SubtitleProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player: plugins from video_configuration.xml, the content source's video checked and
 * played on the MediaPlayer engine, playback events reaching the plugins, its subtitles shown.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private FragmentActivity activity;
    private FrameLayout container;
    private File videoFile;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(0x7e000002);
        activity.setContentView(container);
        videoFile = File.createTempFile("lesson", ".mp4");
        new FileOutputStream(videoFile).close();
        // Registers 60000 ms for the temp file's data source so the shadow MediaPlayer can prepare
        // an empty file; getDuration later reads this value back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(videoFile.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Pumps the main looper every 20 ms until the player reaches the state, for up to 1000 rounds
     * (about 20 s); it returns silently on timeout, so callers assert the state afterwards.
     */
    private void runUntil(PlayerListener player, VideoState state) throws InterruptedException {
        for (int i = 0; i < 1000 && player.getVideoState() != state; i++) { // 20 s: the video check runs on io
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A player whose content source gives one video, started and playing it. */
    private PlayerListener playingOneVideo() throws InterruptedException {
        final Video video = new Video();
        video.setVideoId("v1");
        video.setVideoUrl(videoFile.getAbsolutePath());
        // An empty VideoConfig builder gives the default configuration that every test in this
        // file uses.
        PlayerListener player = new PlayerListener.Builder()
                .setVideoHost(new ActivityPlayerHost(activity))
                .setContainerId(container.getId())
                .setConfig(new VideoConfig.Builder().build())
                .build();
        player.setContentLoader(new VideoContentSource() {
            @Override
            public void requestContent(ContentLoadingListener callback) {
                callback.onContentLoadingComplete(Arrays.asList(video));
            }
        });
        player.start();
        runUntil(player, VideoState.Playing);
        return player;
    }

    @Test
    public void playsTheCheckedVideoOfTheContentSource() throws Exception {
        final Video video = new Video();
        video.setVideoId("v1");
        video.setTitle("Lesson 1");
        video.setVideoUrl(videoFile.getAbsolutePath());
        video.setQuality(Quality.Standard);
        // Playback resumes at 5000 ms, which falls inside the first subtitle cue.
        video.setLastPosition(5000);

        PlayerListener player = new PlayerListener.Builder()
                .setVideoHost(new ActivityPlayerHost(activity))
                .setContainerId(container.getId())
                .setConfig(new VideoConfig.Builder().build())
                .build();
        player.setContentLoader(new VideoContentSource() {
            @Override
            public void requestContent(ContentLoadingListener callback) {
                callback.onContentLoadingStart();
                callback.onContentLoadingComplete(Arrays.asList(video));
            }
        });
        File srt = File.createTempFile("lesson", ".srt");
        FileOutputStream out = new FileOutputStream(srt);
        // There are two SRT cues, one from 4.0 to 8.5 s and one from 9.0 to 10.0 s; at 5 s the
        // first is current, so its text is what the subtitle view must show.
        out.write("1\n00:00:04,000 --> 00:00:08,500\nHello lesson\n\n2\n00:00:09,000 --> 00:00:10,000\nBye\n".getBytes("UTF-8"));
        out.close();
        final Subtitle subtitle = new Subtitle();
        subtitle.setTitle("zh");
        subtitle.setUrl(srt.getAbsolutePath());
        // The provider is registered under the player's cache key before start, and it hands over
        // its one subtitle as soon as it is asked.
        SubtitleManager.getInstance(player.getCacheKey()).setSubtitleProvider(activity, new SubtitleProvider() {
            @Override
            public void provideSubtitles(Callback callback) {
                callback.onSubtitlesLoaded(Arrays.asList(subtitle));
            }
        });
        player.start();
        shadowOf(Looper.getMainLooper()).idle(); // the plugins load on the next main-loop turn

        // vv_video exists only after the main-loop turn above has loaded the plugins.
        View videoView = container.findViewById(R.id.vv_video);
        assertNotNull("the content plugin's video view is in the player", videoView);

        runUntil(player, VideoState.Playing);
        assertEquals(VideoState.Playing, player.getVideoState());
        assertSame(video, player.getCurrentVideo());
        assertEquals(60000, player.getDuration());
        // The time is at least 5000 because playback starts at the last position and may already
        // have moved on.
        assertTrue(player.getTime() >= 5000);

        // The subtitle cue of the playing time shows under the video.
        for (int i = 0; i < 1000 && SubtitleManager.getInstance(player.getCacheKey()).getCues().isEmpty(); i++) { // 20 s: a thread of its own
            Thread.sleep(20);
        }
        // A buffer-end event through the key's gesture listener is what the test uses to have the
        // cue for the current time put on screen; the view is then read synchronously.
        GestureListenerRegistry.get(player.getCacheKey()).onBufferEnd();
        TextView subtitleText = (TextView) container.findViewById(R.id.tv_subtitle);
        assertEquals("Hello lesson", subtitleText.getText().toString());
        assertEquals(View.VISIBLE, subtitleText.getVisibility());

        // The control bar shows the time and pauses the video.
        assertTrue(((TextView) container.findViewById(R.id.tv_time)).getText().toString().contains("/"));
        // The play button toggles, so a click while playing pauses; the new state is seen after
        // one main-loop turn.
        container.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoState.Pause, player.getVideoState());

        // exit() is expected to finish the host activity.
        player.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoPlayedToItsEndStaysEnded() throws Exception {
        PlayerListener player = playingOneVideo();
        Video video = player.getCurrentVideo();

        // the user drags near the end; the engine's position check keeps the place reached
        player.seekTo(59500);
        // Waits, for up to about 20 s, until at least 59500 ms has been written into the video's
        // last position.
        for (int i = 0; i < 1000 && video.getLastPosition() < 59500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One second of looper clock from 59.5 s carries playback past the 60 s end registered in
        // setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it plays to its end
        for (int i = 0; i < 100; i++) { // 2 s: it does not start over
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After about 2 s more of looper turns, the state must still be Finish.
        assertEquals(VideoState.Finish, player.getVideoState());
    }

    @Test
    public void aVideoEndingAsItIsPlayedAgainPlaysOn() throws Exception {
        PlayerListener player = playingOneVideo();

        // the video ends, and before its end reaches the player it is played again from the start
        shadowOf(((MPEngine) player.getVideoEngine()).getMediaPlayer()).invokeCompletionListener();
        // replay(0) is called before any looper turn, so the completion just fired is still
        // pending when the new run from 0 s starts; the player must end up Playing.
        player.replay(0);
        shadowOf(Looper.getMainLooper()).idle();
        runUntil(player, VideoState.Playing);
        assertEquals(VideoState.Playing, player.getVideoState());
    }
}
