package com.nd.hy.android.hermes.assist.view.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/** Makes a toast that may start without text (ToastUtils sets its text before each show). */
public class ToastCompat {

    @SuppressLint("ShowToast")
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text == null ? "" : text, duration);
    }
}
