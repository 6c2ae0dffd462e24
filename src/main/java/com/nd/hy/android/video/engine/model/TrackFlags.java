/*
 * Tests the 2 bit of a track mask: 3 gives true, 1 gives false.
 */
package com.nd.hy.android.video.engine.model;

public class TrackFlags {

    public static boolean hasTrackFlag(int state) {
        // 未获取到track信息时默认返回true
        if (state == 0) {
            return true;
        }

        return (state & 2) > 0;
    }
}
