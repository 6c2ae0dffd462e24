/*
 * Holds process-wide static values: screen size and a timestamp stored by callers, plus
 * getSessionId, which reads the server time from AssistSession, not the stored timestamp.
 */
package com.up91.android.exercise.view.common;

import com.nd.hy.android.hermes.assist.AssistSession;

/**
 * 全局变量
 */
public class CommonConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static long timestamp; // 时间戳

    /**
     * 设置屏幕分辨率
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }


    public static void setTimestamp(long timestamp) {
        CommonConfig.timestamp = timestamp;
    }

    /**
     * 时间戳
     */
    public static long getSessionId() {
        return AssistSession.getInstance().getServerTime();
    }
}
