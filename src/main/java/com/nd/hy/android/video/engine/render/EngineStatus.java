/*
 * Reports an engine's kind and its track mask, which is read with TrackFlags.hasTrackFlag.
 */
package com.nd.hy.android.video.engine.render;

import com.nd.hy.android.video.engine.model.EngineType;

public interface EngineStatus {

    EngineType getEngineType();

    /**
     * 获取播放对象包含的音视频等的track类型
     *
     * @return {@link com.nd.hy.android.video.engine.model.TrackFlags}
     */
    int getTrackState();
}
