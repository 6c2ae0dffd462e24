/*
 * Narrows the base control plugin's try-play handling: auto replays are ignored, and a manual
 * request reaches the parent only when it lies more than two seconds from the end, leaving the
 * near-end case to the next-resource panel.
 */
package com.nd.android.lesson.view.plugin.video;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.doc.plugins.video.VideoDocCtrlPlugin;

import java.util.concurrent.TimeUnit;

public class PlayCtrlPlugin extends VideoDocCtrlPlugin {


    public PlayCtrlPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onTryPlay(Video video, long position, boolean isAutoRePlay) {
        if (!isAutoRePlay) {
            int begin = (int) TimeUnit.SECONDS.toMillis(2);
            if (Math.abs(getVideoPlayer().getDuration() - position) > begin) {
                super.onTryPlay(video, position, isAutoRePlay);
            }
        }
    }
}
