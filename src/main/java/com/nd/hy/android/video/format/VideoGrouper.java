/*
 * Groups videos by quality and orders each group for the chosen playback engine. groupByQuality
 * first fills in unknown types from the URLs, then buckets the videos through QualityGrouper, then
 * replaces each bucket with a sorted and possibly filtered list. The static compare methods back
 * the two singleton comparators.
 */
package com.nd.hy.android.video.format;

import android.content.Context;

import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.EngineType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 视频按清晰度分组
 */
public class VideoGrouper {

    private Quality[] qualities = {Quality.Standard, Quality.Smooth, Quality.HD, Quality.Low, Quality.SD};

    public Map<Quality, List<Video>> groupByQuality(Context context, EngineType engineType, List<Video> videos) {
        // Must run before sorting, because the comparators look only at the type field.
        VideoTypeDetector.detectUnknownTypes(videos);
        Map<Quality, List<Video>> groupedMap = QualityGrouper.groupByQualities(qualities, videos);
        for (Quality quality : groupedMap.keySet()) {
            List<Video> videoList = groupedMap.get(quality);
            videoList = sortForEngine(context, engineType, videoList);
            // Replacing the value of an existing key is not a structural change to a
            // LinkedHashMap, so doing it while iterating keySet is allowed.
            groupedMap.put(quality, videoList);
        }
        return groupedMap;
    }

    private List<Video> sortForEngine(Context context, EngineType engineType, List<Video> videos) {
        switch (engineType) {
            case ORIGINAL:
                VideoTypeFilter typeFilter = new VideoTypeFilter(context, engineType);
                // For the ORIGINAL engine, f4v entries are removed and mp4 goes first when
                // DeviceChecker flags the device or f4v is missing from the stored supported list;
                // otherwise f4v is preferred.
                if (DeviceChecker.isProblemDevice() || !typeFilter.isSupported(Video.Type.f4v.getTypeName())) {
                    videos = typeFilter.filterOutType(Video.Type.f4v.getTypeName(), videos);
                    sortByMp4First(videos);
                } else {
                    sortByF4vFirst(videos);
                }
                break;
            case VLC:
            case VLC_NEW:
                sortByF4vFirst(videos);
                break;
        }
        // Engine types with no case here return the bucket in its incoming order.
        return videos;
    }

    /**
     * 视频list按f4v、flv优先排序
     */
    private void sortByF4vFirst(List<Video> videos) {
        Collections.sort(videos, F4vFirstComparator.getInstance());
    }

    static int compareF4vFirst(Video v1, Video v2) {
        // Returns -1 if only v1 is f4v, 1 if v1 is flv and v2 is f4v, -1 if v1 is flv and v2 is
        // neither, and 0 otherwise; for example (f4v, mp4) gives -1 and (flv, flv) gives 0.
        if (v1.getType().equals(Video.Type.f4v) && !v2.getType().equals(Video.Type.f4v)) {
            return -1;
        } else if (v1.getType().equals(Video.Type.flv) && v2.getType().equals(Video.Type.f4v)) {
            return 1;
        } else if (v1.getType().equals(Video.Type.flv) && !v2.getType().equals(Video.Type.flv)) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 视频list按mp4优先排序
     *
     * @param videos videos
     */
    private void sortByMp4First(List<Video> videos) {
        Collections.sort(videos, Mp4FirstComparator.getInstance());
    }

    static int compareMp4First(Video v1, Video v2) {
        // Only mp4 versus non-mp4 is ordered; two mp4s or two non-mp4s compare equal, and because
        // Collections.sort is stable they keep their input order.
        if (v1.getType().equals(Video.Type.Mp4) && !v2.getType().equals(Video.Type.Mp4)) {
            return -1;
        } else if (!v1.getType().equals(Video.Type.Mp4) && v2.getType().equals(Video.Type.Mp4)) {
            return 1;
        } else {
            return 0;
        }
    }
}
