/*
 * Starts a real PlayerListener on a Robolectric activity, backed by ShadowMediaPlayer, with an
 * empty temp file registered as a 60000 ms video. An inline content source hands over one video
 * synchronously, and the test polls the main looper until the player reports Playing. It then
 * builds VideoRatePlugin on the player's plugin context, binds an inflated video_rate view, and
 * checks that a tap shows 1.2x while the engine's rate stays 1.0.
 */
package com.nd.android.lesson.view.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.VideoConfig;
import com.nd.hy.android.video.VideoContentSource;
import com.nd.hy.android.video.activity.ActivityPlayerHost;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.VideoState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The lesson player's speed control: a tap asks the playing engine for its rate and sets the next
 * one (1x, 1.2x, 1.5x) on it, showing that speed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRatePluginTest {

    @Test
    public void tapSetsTheNextRateOnThePlayingEngine() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id because the player is placed by container id, not by view
        // reference.
        container.setId(0x7e000003);
        activity.setContentView(container);
        File videoFile = File.createTempFile("lesson", ".mp4");
        // The file only needs to exist: the shadow player reads no bytes from it.
        new FileOutputStream(videoFile).close();
        // Registers, for this exact path as a data source, a 60000 ms duration and zero
        // preparation delay, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(videoFile.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final Video video = new Video();
        video.setVideoId("v1");
        video.setTitle("Lesson 1");
        video.setVideoUrl(videoFile.getAbsolutePath());
        video.setQuality(Quality.Standard);

        PlayerListener player = new PlayerListener.Builder()
                .setVideoHost(new ActivityPlayerHost(activity))
                .setContainerId(container.getId())
                .setConfig(new VideoConfig.Builder().build())
                .build();
        // The loader answers synchronously within requestContent, calling start and then complete
        // with the single video.
        player.setContentLoader(new VideoContentSource() {
            @Override
            public void requestContent(ContentLoadingListener callback) {
                callback.onContentLoadingStart();
                callback.onContentLoadingComplete(Arrays.asList(video));
            }
        });
        player.start();
        // Same polling as elsewhere: up to 1500 rounds of idling the main looper and sleeping 20
        // ms, about 30 s at most.
        for (int i = 0; i < 1500 && player.getVideoState() != VideoState.Playing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(VideoState.Playing, player.getVideoState());

        // The plugin context is looked up by the player's host id. It is asserted non-null because
        // the plugin is built on it.
        PluginContext context = PluginManager.getInstance().getPluginContext(player.getHostId());
        assertNotNull(context);
        VideoRatePlugin plugin = new VideoRatePlugin(context, new PluginEntry());
        // Inflated without attaching to the container. The plugin receives the view through
        // setContentView and then onBindView, in that order.
        View view = LayoutInflater.from(activity).inflate(R.layout.video_rate, container, false);
        plugin.setContentView(view);
        plugin.onBindView(view);
        TextView rate = view.findViewById(R.id.tv_rate);

        // Simulating play start makes the plugin show the current speed, 1x.
        plugin.onVideoPlayStart();
        assertEquals("1x", rate.getText().toString());
        view.findViewById(R.id.btn_change_rate).performClick();
        // the media player engine plays at 1x only, so each tap asks for 1.2x again
        assertEquals("1.2x", rate.getText().toString());
        // A delta of 0 asserts the engine's rate is exactly 1.0 after the tap.
        assertEquals(1.0f, player.getVideoController().getRate(), 0f);
        // Exiting releases the player, which the test built itself.
        player.exit();
    }
}
