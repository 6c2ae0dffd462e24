/*
 * Appends prefixed lines to a static TextView when one is set; otherwise each call does nothing.
 */
package com.nd.hy.android.auth.utils;

import android.widget.TextView;

public class LogViewUtils {
    private static TextView logView;

    public static void appendLog(String log) {
        if (logView != null) {
            logView.append(">>" + log + "\n");
            // Scrolls so the last line sits at the bottom when the text overflows, and otherwise
            // back to the top.
            final int scrollAmount = logView.getLayout().getLineTop(logView.getLineCount()) - logView.getHeight();
            if (scrollAmount > 0) {
                logView.scrollTo(0, scrollAmount);
            } else {
                logView.scrollTo(0, 0);
            }
        }
    }
}
