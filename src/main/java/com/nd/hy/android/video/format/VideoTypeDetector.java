/*
 * Fills in the type of videos marked unknown by matching the extension in the URL; known types are
 * left untouched and a null list is ignored.
 */
package com.nd.hy.android.video.format;

import com.nd.hy.android.video.core.model.Video;

import java.util.List;

public class VideoTypeDetector {

    public static void detectUnknownTypes(List<Video> videos) {
        if (videos == null) {
            return;
        }
        for (Video video : videos) {
            if (video.getType() == Video.Type.unknown) {
                video.setType(detectTypeFromUrl(video.getVideoUrl()));
            }
        }
    }

    public static Video.Type detectTypeFromUrl(String url) {
        // Matching is case-sensitive and accepts the extension at the end or just before a query
        // string, e.g. a.mp4?t=1 gives Mp4; flv is never inferred.
        if (url.endsWith(".mp4") || url.contains(".mp4?")) {
            return Video.Type.Mp4;
        } else if (url.endsWith(".f4v") || url.contains(".f4v?")) {
            return Video.Type.f4v;
        } else if (url.endsWith(".mp3") || url.contains(".mp3?")) {
            return Video.Type.mp3;
        } else {
            return Video.Type.unknown;
        }
    }
}
