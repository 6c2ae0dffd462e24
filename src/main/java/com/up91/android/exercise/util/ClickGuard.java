/*
 * Debounces taps: a call less than 300 ms after the last accepted call returns true, and only
 * accepted calls move the shared static timestamp.
 */
package com.up91.android.exercise.util;

public class ClickGuard {

    private static long lastClickTime = 0;

    public static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        long timerInterval = curClickTime - lastClickTime;
        if(0 < timerInterval && timerInterval < 300) { // 防止点击过于迅速
            return true;
        }else{
            lastClickTime = curClickTime;
        }
        return false;
    }

}
