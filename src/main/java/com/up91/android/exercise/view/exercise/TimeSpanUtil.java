/*
 * Turns pairs of server time strings into non-negative millisecond spans, parsing each string with
 * TimeUtil in one of two server formats.
 */
package com.up91.android.exercise.view.exercise;

import com.nd.hy.android.hermes.assist.util.TimeUtil;

/**
 * 做题计算时间
 */
public class TimeSpanUtil {

    /**
     * 计算两个服务端时间之间的毫秒差，结束不晚于开始时返回0
     */
    public static long getServerDurationMill(String startTime, String endTime) {
        long start = TimeUtil.parseServerMill(startTime);
        long end = TimeUtil.parseServerMill(endTime);
        // Example: if start parses to 5000 and end to 3000 the result is 0, not -2000; if end is
        // 8000 the result is 3000.
        return end > start ? (end - start) : 0L;
    }

    /**
     * 计算两个Java服务端时间之间的毫秒差，结束不晚于开始时返回0
     */
    public static long getJavaServerDuration(String startTime, String endTime) {
        long start = TimeUtil.parseJavaServerTime(startTime);
        long end = TimeUtil.parseJavaServerTime(endTime);
        return end > start ? (end - start) : 0L;
    }

}
