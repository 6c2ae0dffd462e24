/*
 * Narrows a list of video files by quality and then by file type, as a ListPipeline stage. prepare
 * keeps the files at the requested quality or, failing that, at the nearest lower level and then
 * the nearest higher level. filter either keeps one exact type or reorders the files by a type
 * preference that depends on the active video engine. sort leaves the list unchanged.
 */
package com.nd.hy.android.platform.course.view.download;

import android.util.Log;

import com.nd.hy.android.platform.course.data.model.VideoFileItem;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.EngineType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按画质与文件类型筛选视频文件
 */
class VideoFileFilter extends ListPipeline<VideoFileItem> {


    private static final String TAG = "k";

    // 画质
    private int quality;
    // 文件类型
    private int type = -1;

    public VideoFileFilter(int quality, int type) {
        this.quality = quality;
        this.type = type;
    }

    @Override
    List<VideoFileItem> prepare(List<VideoFileItem> source) {
        List<VideoFileItem> result = new ArrayList<>();

        for (VideoFileItem temp : source) {
            if (temp.getQuality().intValue() == quality) {
                result.add(temp);
            }
        }

        // 过滤清晰度：先向低画质查找，再向高画质查找
        if (result.isEmpty() && quality > 0) {
            for (int i = quality - 1; i >= 0; i--) {
                for (VideoFileItem temp : source) {
                    if (temp.getQuality().intValue() == i) {
                        result.add(temp);
                    }
                }
                if (!result.isEmpty()) {
                    break;
                }
            }
        }

        // Only reached when nothing exists at or below the requested level, e.g. quality 0 with
        // levels 3 and 4 present yields the level-3 files; levels above 4 are never searched.
        if (result.isEmpty()) {
            for (int i = quality + 1; i <= 4; i++) {
                for (VideoFileItem temp : source) {
                    if (temp.getQuality().intValue() == i) {
                        result.add(temp);
                    }
                }
                if (!result.isEmpty()) {
                    break;
                }
            }
        }

        Log.d(TAG, "filterQuality result size = " + result.size());

        return result;
    }

    @Override
    List<VideoFileItem> filter(final List<VideoFileItem> source) {

        if (type != -1) {
            List<VideoFileItem> result = new ArrayList<>();
            for (VideoFileItem temp : source) {
                if (temp.getType().equals(type)) {
                    result.add(temp);
                }
            }
            Log.d(TAG, "filterType result size = " + result.size());

            return result;
        }

        int type1;
        int type2;
        if (EngineFactory.getEngineType() == EngineType.ORIGINAL) {
            type1 = 1;
            type2 = 2;
        } else {
            type1 = 2;
            type2 = 1;
        }

        // Files of type1 rank 0, type2 rank 1 and anything else 2. The source list is sorted in
        // place, and Collections.sort is stable, so files of equal rank keep their order.
        Collections.sort(source, new Comparator<VideoFileItem>() {
            @Override
            public int compare(VideoFileItem left, VideoFileItem right) {
                int l = left.getType().equals(type1) ? 0 : left.getType().equals(type2) ? 1 : 2;
                int r = right.getType().equals(type1) ? 0 : right.getType().equals(type2) ? 1 : 2;
                return l - r;
            }
        });

        return source;
    }

    @Override
    List<VideoFileItem> sort(List<VideoFileItem> source) {
        return source;
    }
}
