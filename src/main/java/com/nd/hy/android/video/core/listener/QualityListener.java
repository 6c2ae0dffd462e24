package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Quality;

/**
 * Hears a change of the playing quality.
 */
public interface QualityListener {

    void onVideoQualityChanged(Quality source, Quality target);
}
