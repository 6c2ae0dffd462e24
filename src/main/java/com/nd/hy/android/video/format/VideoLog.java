/*
 * Provides central logging for video selection and playback. Each helper formats a message from
 * string resources and hands it to log, which writes nothing unless enabled is set and otherwise
 * routes the message by level. The check and buffer helpers come in start/end pairs that share the
 * TimeTracker tags "check" and "buffer", so each end call needs its start to have run first. The
 * first check duration since reset is kept and added to the buffer time to report how long the
 * first video took. Apart from logForObject and log, each helper catches its own exceptions, so a
 * null context or video does not reach the caller.
 */
package com.nd.hy.android.video.format;

import android.content.Context;
import android.util.Log;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.logger.core.Logger2;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.PlayError;

import java.util.List;
import java.util.Map;

public class VideoLog {

    /**
     * Selects the output used by log: 0 is logcat, 1 is logcat plus the root Logger2, 2 is
     * standard output, and 3 is standard output plus Logger2. Any other value writes nothing.
     */
    private static int level;
    /**
     * log checks this switch first; while it is false, every message routed through log is
     * dropped.
     */
    private static boolean enabled;
    /**
     * Stays 0 until the first logCheckEnd after reset stores firstDuration, then becomes 1 so that
     * later checks leave that value alone.
     */
    private static int checkCount;
    /**
     * Holds the duration of the first check since reset, which logFirstVideo adds to the buffer
     * time.
     */
    private static long firstDuration;

    /**
     * Ignores enabled and level and writes to logcat, tagged with the simple class name of obj.
     */
    public static void logForObject(Object obj, String msg) {
        Log.d(obj.getClass().getSimpleName(), msg);
    }

    public static void log(String msg) {
        if (!enabled) {
            return;
        }
        switch (level) {
            case 0:
                Log.d("VideoLog", msg);
                break;
            case 1:
                Log.d("VideoLog", msg);
                Logger2.getRootLogger().debug(msg);
                break;
            case 2:
                System.out.println(msg);
                break;
            case 3:
                System.out.println(msg);
                Logger2.getRootLogger().debug(msg);
                break;
        }
    }

    public static void logVideosInfo(Context context, Map<Quality, List<Video>> qualityMap) {
        try {
            // The summary string is built even while logging is disabled, because buildVideosInfo
            // runs before log checks enabled.
            log(context.getString(R.string.plt_vd_log_check_videos_info, buildVideosInfo(context, qualityMap)));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logCheckStart(Context context, Video video) {
        try {
            String msg = context.getString(R.string.plt_vd_log_check_video_start, video.getVideoUrl());
            // The timer starts only if the message formatted without error; logCheckEnd reads the
            // same "check" tag.
            TimeTracker.start("check");
            log(msg);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logResponseCode(int responseCode) {
        try {
            log("response code --> " + responseCode);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logContentType(String contentType) {
        try {
            log("content type --> " + contentType);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logCheckEnd(Context context, Video video, boolean available) {
        try {
            long duration = TimeTracker.elapsed("check");
            // Only the first check after reset is stored: if checks take 300 ms and then 500 ms,
            // firstDuration stays 300.
            if (checkCount == 0) {
                firstDuration = duration;
                checkCount ++;
            }
            String msg = context.getString(R.string.plt_vd_log_check_video_end, duration);
            if (available) {
                msg += context.getString(R.string.plt_vd_log_check_video_success);
            } else {
                msg += context.getString(R.string.plt_vd_log_check_video_fail);
            }
            log(msg);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logBufferStart(Context context, Video video) {
        try {
            String msg = context.getString(R.string.plt_vd_log_buffer_video_start, video.getVideoUrl());
            TimeTracker.start("buffer");
            log(msg);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logBufferEnd(Context context, Video video) {
        try {
            long duration = TimeTracker.elapsed("buffer");
            log(context.getString(R.string.plt_vd_log_buffer_video_end, duration));
            // Reports the buffer time plus firstDuration as the first-video time; a 300 ms check
            // followed by a 1200 ms buffer gives 1500 ms.
            logFirstVideo(context, duration);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private static void logFirstVideo(Context context, long duration) {
        try {
            log(context.getString(R.string.plt_vd_log_first_video_info, duration + firstDuration));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Clears only the counter, so the next logCheckEnd captures a new firstDuration; firstDuration
     * itself and the timers keep their values.
     */
    public static void reset() {
        checkCount = 0;
    }

    public static void logPlayError(Context context, PlayError error) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error, error.getMessage()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logPlayErrorRetry(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_retry, playerVideo.getVideoUrl()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logUnsupportedType(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_unsupported_type, playerVideo.getVideoUrl()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logUndecodable(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_undecode, playerVideo.getVideoUrl()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logUnknownError(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_unkonwn, playerVideo.getVideoUrl()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logRemoveVideo(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_remove_video, playerVideo.getVideoUrl()));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logRemoveReload(Context context, Video playerVideo) {
        try {
            log(context.getString(R.string.plt_vd_log_play_error_remove_reload));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void logSupportedType(Context context, String typeName) {
        try {
            log(context.getString(R.string.plt_vd_log_support_video_type, typeName));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Produces a leading newline, then for each quality a header line followed by one "url: ..."
     * line per video, in the map's key order. An empty map gives just "\n", and any exception,
     * such as a null list under a key, gives "".
     */
    public static String buildVideosInfo(Context context, Map<Quality, List<Video>> qualities) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (Quality quality : qualities.keySet()) {
                sb.append(context.getString(R.string.plt_vd_log_check_video_quality, quality.toString()));
                sb.append("\n");
                List<Video> videos = qualities.get(quality);
                for (Video v : videos) {
                    sb.append("url: ").append(v.getVideoUrl()).append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
