/*
 * Pins three sets of rules with plain objects and no playback. These are the decision
 * PlaybackErrorHandler reports for each error type, the PlayErrorType that PlayErrorBuilder gives
 * for MediaPlayer codes and URLs, and the order in which VideoGrouper arranges qualities and
 * videos. The handler reports its decision through a listener, and the Decision class records it
 * for each case.
 */
package com.nd.hy.android.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.PlayErrorType;
import com.nd.hy.android.video.engine.mp.PlayErrorBuilder;
import com.nd.hy.android.video.format.VideoGrouper;
import com.nd.hy.android.video.playback.PlaybackErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Rules the player rests on: which playback errors retry, reload or finish; how MediaPlayer errors
 * are classified; how loaded videos are grouped and ordered for the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoErrorAndFormatRulesTest {

    private static Video video(String url, Quality quality) {
        Video v = new Video();
        v.setVideoUrl(url);
        v.setQuality(quality);
        return v;
    }

    private static PlayError error(PlayErrorType type, String message) {
        PlayError e = new PlayError();
        e.setType(type);
        e.setMessage(message);
        return e;
    }

    /** Records what the handler decided. */
    private static class Decision implements PlaybackErrorHandler.PlaybackErrorListener {
        /**
         * The last decision, one of reload, retry or finish; it stays null if the handler calls no
         * method.
         */
        String kind;
        /**
         * The list passed to reloadPlay, kept so the test can see which videos survive.
         */
        List<Video> reloaded;

        @Override
        public void reloadPlay(PlayError error, List<Video> videoList) {
            kind = "reload";
            reloaded = videoList;
        }

        @Override
        public void retryPlay(PlayError error) {
            kind = "retry";
        }

        @Override
        public void errorFinish(PlayError error) {
            kind = "finish";
        }
    }

    @Test
    public void playbackErrorsRetryReloadOrFinish() {
        Context context = RuntimeEnvironment.getApplication();
        PlaybackErrorHandler handler = new PlaybackErrorHandler(context);
        Video f4v = video("http://v/a.f4v", Quality.Standard);
        f4v.setType(Video.Type.f4v);
        Video mp4 = video("http://v/a.mp4", Quality.HD);
        mp4.setType(Video.Type.Mp4);

        Decision network = new Decision();
        // Each call gets a fresh mutable ArrayList, so no call sees a list that an earlier call
        // may have changed.
        handler.handleError(error(PlayErrorType.NETWORK_ERROR, ""), f4v, new ArrayList<>(Arrays.asList(f4v, mp4)), network);
        assertEquals("retry", network.kind);

        // An unsupported type is dropped for good; playback goes on with the other videos.
        Decision unsupported = new Decision();
        // The failing f4v video is the one dropped, so reloadPlay is expected to get only mp4.
        handler.handleError(error(PlayErrorType.UNSUPPORTED_MEDIA, ""), f4v, new ArrayList<>(Arrays.asList(f4v, mp4)), unsupported);
        assertEquals("reload", unsupported.kind);
        assertEquals(Arrays.asList(mp4), unsupported.reloaded);

        // An early end resumes every video where playback stopped; with nothing else left it ends.
        Decision early = new Decision();
        List<Video> onlyMp4 = new ArrayList<>(Arrays.asList(mp4));
        // For EARLY_COMPLETE the message carries the position in milliseconds. Here 42000 is
        // written to mp4's last position, and since mp4 is the only video in the list, the handler
        // finishes rather than reloads.
        handler.handleError(error(PlayErrorType.EARLY_COMPLETE, "42000"), mp4, onlyMp4, early);
        assertEquals(42000, mp4.getLastPosition());
        assertEquals("finish", early.kind);

        Decision unknown = new Decision();
        // UNKNOWN gets neither a retry nor a reload.
        handler.handleError(error(PlayErrorType.UNKNOWN, ""), mp4, new ArrayList<>(Arrays.asList(mp4)), unknown);
        assertEquals("finish", unknown.kind);
    }

    @Test
    public void mediaPlayerErrorsAreClassifiedByCodeAndSuffix() {
        PlayErrorBuilder builder = new PlayErrorBuilder();
        // The third argument takes what-style codes such as MEDIA_ERROR_SERVER_DIED and the fourth
        // takes extra-style codes such as MEDIA_ERROR_MALFORMED; with the third at 1, the extra
        // code and the URL suffix decide the type.
        assertEquals(PlayErrorType.UNDECODE_MEDIA,
                builder.buildError(null, "http://v/a.mp4", 1, MediaPlayer.MEDIA_ERROR_MALFORMED).getType());
        // This is the same malformed code, but the flv suffix is read past the query string, so
        // the media is classed unsupported rather than undecodable.
        assertEquals(PlayErrorType.UNSUPPORTED_MEDIA,
                builder.buildError(null, "http://v/a.flv?t=1", 1, MediaPlayer.MEDIA_ERROR_MALFORMED).getType());
        assertEquals(PlayErrorType.IO_ERROR,
                builder.buildError(null, "http://v/a.mp4", 1, MediaPlayer.MEDIA_ERROR_IO).getType());
        // The extra code -1005 maps to NETWORK_ERROR.
        assertEquals(PlayErrorType.NETWORK_ERROR,
                builder.buildError(null, "http://v/a.mp4", 1, -1005).getType());
        // A server-died code in the third argument gives MEDIA_PLAYER_DEATH even with extra 0.
        assertEquals(PlayErrorType.MEDIA_PLAYER_DEATH,
                builder.buildError(null, "http://v/a.mp4", MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0).getType());
    }

    @Test
    public void videosAreGroupedByQualityWithTheEnginesPreferredTypeFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Video hdMp4 = video("http://v/hd.mp4", Quality.HD);
        Video stdF4v = video("http://v/std.f4v", Quality.Standard);
        Video stdMp4 = video("http://v/std.mp4?k=1", Quality.Standard);

        // The input lists HD first, yet Standard comes first in the map's key order, and the query
        // string on std.mp4?k=1 does not stop its type from being set to Mp4 from the suffix.
        Map<Quality, List<Video>> grouped = new VideoGrouper().groupByQuality(context, EngineType.ORIGINAL,
                new ArrayList<>(Arrays.asList(hdMp4, stdMp4, stdF4v)));
        assertEquals(Arrays.asList(Quality.Standard, Quality.HD), new ArrayList<>(grouped.keySet()));
        assertEquals(Video.Type.Mp4, stdMp4.getType());
        // Within Standard the f4v is placed before the mp4, though it came second in the input.
        assertEquals(Arrays.asList(stdF4v, stdMp4), grouped.get(Quality.Standard));

        // With the VLC engine, the same two Standard videos come out in the same f4v-then-mp4
        // order.
        grouped = new VideoGrouper().groupByQuality(context, EngineType.VLC,
                new ArrayList<>(Arrays.asList(stdMp4, stdF4v)));
        assertEquals(Arrays.asList(stdF4v, stdMp4), grouped.get(Quality.Standard));
    }
}
