/*
 * Reports a click as too fast when it comes within 400 ms of the last accepted one; lastClickTime
 * is static, so every caller shares one window.
 */
package com.nd.up91.module.exercise.utils;

/**
 * 过滤快速点击
 * 
 */
public class ClickFilter {

    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
