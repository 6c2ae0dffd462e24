/*
 * Splits a video list into per-quality buckets held in a LinkedHashMap, whose key order follows
 * the order of the quality array passed in, and can flatten such a map back into one list.
 */
package com.nd.hy.android.video.format;

import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频按清晰度分组
 */
public class QualityGrouper {

    /**
     * Concatenates the buckets in the map's iteration order; a null map yields an empty list.
     */
    public static List<Video> toVideoList(Map<Quality, List<Video>> groupedMap) {
        List<Video> videos = new ArrayList<>();
        if (groupedMap != null) {
            for (Quality quality : groupedMap.keySet()) {
                videos.addAll(groupedMap.get(quality));
            }
        }
        return videos;
    }

    public static Map<Quality, List<Video>> groupByQuality(List<Video> videos) {
        // Default order is Standard, Smooth, HD, Low, SD; videos whose quality is absent from this
        // array are dropped from the result.
        final Quality[] qualities = new Quality[]{Quality.Standard, Quality.Smooth, Quality.HD, Quality.Low, Quality.SD};
        return groupByQualities(qualities, videos);
    }

    public static Map<Quality, List<Video>> groupByQualities(Quality[] qualities, List<Video> videos) {
        Map<Quality, List<Video>> groupedMap = new LinkedHashMap<>();
        for (Quality quality : qualities) {
            List<Video> videoList = filterByQuality(videos, quality);
            // Empty buckets are skipped, so every key in the returned map has at least one video.
            if (videoList != null && videoList.size() > 0) {
                groupedMap.put(quality, videoList);
            }
        }
        return groupedMap;
    }

    private static List<Video> filterByQuality(List<Video> videos, Quality quality) {
        List<Video> result = new ArrayList<>();
        for (Video video : videos) {
            if (video.getQuality() == quality) {
                result.add(video);
            }
        }
        return result;
    }
}
