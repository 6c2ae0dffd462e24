// Stand-in for QiYu's page tracker (QiYu SDK is not served by any registry): does nothing.
package com.qiyukf.unicorn.api;

public class QiyuTracker {
    public static void onResume(Object page, String name) {
    }

    public static void onPause(Object page, String name) {
    }
}
