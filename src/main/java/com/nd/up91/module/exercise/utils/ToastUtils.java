/*
 * Shows text in a SuperToast centred on screen for 2000 ms, using the application context from
 * AppContextHolder, so callers pass no Context.
 */
package com.nd.up91.module.exercise.utils;

import android.view.Gravity;

import com.github.johnpersano.supertoasts.SuperToast;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class ToastUtils {
    public static void show(CharSequence text) {
        SuperToast superToast = SuperToast.create(AppContextHolder.getContext(), text, 2000);
        superToast.setGravity(Gravity.CENTER, 0, 0);
        superToast.show();
    }
}
