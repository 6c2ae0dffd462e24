/*
 * Maps a playback error to one of three outcomes on the listener: retry the same video, reload
 * with a reduced candidate list, or finish with the error. Network, I/O, player-death and
 * hardware-acceleration errors retry. System and undecodable errors drop the failed video from the
 * given list. Unsupported-media and early-complete errors ask VideoTypeFilter for the list without
 * the failed video's type name. Whenever the reduced list is empty, the listener gets errorFinish
 * instead of reloadPlay.
 */
package com.nd.hy.android.video.playback;

import android.content.Context;

import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.format.VideoLog;
import com.nd.hy.android.video.format.VideoTypeFilter;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlaybackErrorHandler {

    public interface PlaybackErrorListener {
        void reloadPlay(PlayError error, List<Video> videoList);

        void retryPlay(PlayError error);

        void errorFinish(PlayError error);
    }

    private WeakReference<Context> contextRef;
    /**
     * Built once, with the engine EngineFactory returns at construction time.
     */
    private VideoTypeFilter typeFilter;

    public PlaybackErrorHandler(Context context) {
        contextRef = new WeakReference<>(context);
        typeFilter = new VideoTypeFilter(context, EngineFactory.getEngine());
    }

    public void handleError(PlayError error,
                            Video playerVideo,
                            List<Video> videos,
                            PlaybackErrorListener errorListener) {
        // Without a listener nothing happens, not even logging.
        if (errorListener == null) {
            return;
        }
        switch (error.getType()) {
            case NETWORK_ERROR:
            case IO_ERROR:
            case MEDIA_PLAYER_DEATH:
            case HW_ACC_ERROR:
                // retry play
                errorListener.retryPlay(error);
                VideoLog.logPlayErrorRetry(contextRef.get(), playerVideo);
                break;
            case SYSTEM_ERROR:
                removeFailedAndReload(error, playerVideo, videos, errorListener);
                break;
            case UNSUPPORTED_MEDIA:
                filterByTypeAndReload(error, playerVideo, videos, errorListener);
                VideoLog.logUnsupportedType(contextRef.get(), playerVideo);
                break;
            case UNDECODE_MEDIA:
                removeUndecodableAndReload(error, playerVideo, videos, errorListener);
                VideoLog.logUndecodable(contextRef.get(), playerVideo);
                break;
            // The error message must hold the playback position as a decimal number; anything else
            // throws NumberFormatException out of handleError. Each candidate is given that
            // position, marked Manual, before the list is filtered.
            case EARLY_COMPLETE:
                // 修改所有视频的播放位置
                long pos = Long.parseLong(error.getMessage());
                for (Video video : videos) {
                    video.setLastPositionType(Video.LastPositionType.Manual);
                    video.setLastPosition(pos);
                }
                filterByTypeAndReload(error, playerVideo, videos, errorListener);
                VideoLog.logUnsupportedType(contextRef.get(), playerVideo);
                break;
            default:
                errorListener.errorFinish(error);
                VideoLog.logUnknownError(contextRef.get(), playerVideo);
                break;
        }
    }

    private void removeFailedAndReload(PlayError error,
                                       Video playerVideo,
                                       List<Video> videoList,
                                       PlaybackErrorListener errorListener) {
        // Removes only the first video equal to the failed one, then breaks at once so the
        // for-each iterator never advances over the changed list, which would throw
        // ConcurrentModificationException. The caller's own list is changed and then passed on.
        for (Video video : videoList) {
            if (video.equals(playerVideo)) {
                videoList.remove(video);
                VideoLog.logRemoveVideo(contextRef.get(), playerVideo);
                break;
            }
        }
        // With three candidates and one failed, two remain and reloadPlay receives them; with a
        // single candidate the list becomes empty and errorFinish is called instead.
        if (videoList.size() > 0) {
            VideoLog.logRemoveReload(contextRef.get(), playerVideo);
            errorListener.reloadPlay(error, videoList);
        } else {
            errorListener.errorFinish(error);
        }
    }

    private void filterByTypeAndReload(PlayError error,
                                       Video playerVideo,
                                       List<Video> videoList,
                                       PlaybackErrorListener errorListener) {
        List<Video> filteredList = typeFilter.excludeType(playerVideo.getType().getTypeName(), videoList);
        // An empty filtered list ends playback through errorFinish rather than reloading with
        // nothing.
        if (filteredList.size() > 0) {
            errorListener.reloadPlay(error, filteredList);
        } else {
            errorListener.errorFinish(error);
        }
    }

    private void removeUndecodableAndReload(PlayError error,
                                            Video playerVideo,
                                            List<Video> videoList,
                                            PlaybackErrorListener errorListener) {
        // Uses the same first-match removal and the same empty-list rule as for system errors.
        for (Video video : videoList) {
            if (video.equals(playerVideo)) {
                videoList.remove(video);
                VideoLog.logRemoveVideo(contextRef.get(), playerVideo);
                break;
            }
        }
        if (videoList.size() > 0) {
            VideoLog.logRemoveReload(contextRef.get(), playerVideo);
            errorListener.reloadPlay(error, videoList);
        } else {
            errorListener.errorFinish(error);
        }
    }
}
