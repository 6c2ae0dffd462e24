/*
 * Shows short toasts through one shared static Toast. The previous toast is cancelled first, so
 * rapid calls replace one another instead of queuing. The text can come from a string or a string
 * resource, with an optional gravity where -1 keeps the default position. On Android 9 and later,
 * a default toast view that is a LinearLayout with a TextView as its first child is restyled with
 * centered white text and a custom background.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.os.Build;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class ToastUtils {

    private static Toast toast;

    /**
     * 显示高仿吐丝
     */
    public static void showToast(CharSequence text) {
        showToastWithGravity(text, -1);
    }

    /**
     * 显示高仿吐丝通过资源文件id
     */
    public static void showToastRes(@StringRes int stringId) {
        String text = AppContextHolder.getString(stringId);
        showToast(text);
    }


    /**
     * 可指定gravity的toast，gravity为-1时不设置
     */
    public static void showToastWithGravity(CharSequence text, int gravity) {
        if (toast != null) {
            toast.cancel();
        }

        // Created empty and filled by setText only after any restyling; the gravity offsets
        // applied below are 0 on both axes.
        toast = ToastCompat.makeText(AppContextHolder.getContext(), null, Toast
                .LENGTH_SHORT);
        View toastView = toast.getView();
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (toastView instanceof LinearLayout) {
                View child = ((LinearLayout) toastView).getChildAt(0);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(AppContextHolder.getColor(R.color.white));
                }
                toastView.setBackgroundResource(R.drawable.custom_toast_frame);
            }
        }
        toast.setText(text);
        toast.show();
    }

}
