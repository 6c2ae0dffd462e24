package com.nd.hy.android.video.plugins.subtitle;

import com.nd.hy.android.video.core.model.Subtitle;

import java.util.List;

/**
 * Supplies the subtitle tracks of a video (the first one is the default).
 */
public interface SubtitleProvider {

    interface Callback {
        void onSubtitlesLoaded(List<Subtitle> subtitles);
    }

    void provideSubtitles(Callback callback);
}
