/*
 * Writes playback events to the shared CacheLogger: the player's current video when playback
 * starts, and the error object when playback fails. Each override calls its parent first, so the
 * base plugin's handling runs before the log entry is written.
 */
package com.nd.android.lesson.view.plugin.video;

import com.nd.hy.androd.cache.log.CacheLogger;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;

public class PlayLogPlugin extends VideoPlugin {

    String TAG = PlayLogPlugin.class.getSimpleName();

    public PlayLogPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        Video v = getVideoPlayer().getCurrentVideo();
        CacheLogger.getInstance().log(1, v);
    }

    @Override
    public void onPlayError(VideoState state, PlayError error) {
        super.onPlayError(state, error);
        CacheLogger.getInstance().log(1, error);
    }
}
