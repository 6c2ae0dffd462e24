/*
 * Joins two time strings around a splitter and colours the first part with one colour resource,
 * and the splitter plus the second part with another.
 */
package com.nd.hy.android.video.format;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nd.hy.android.video.R;

public class DurationSpanBuilder {

    public static SpannableStringBuilder build(Context context, String durationString, String timeString, String splitter) {
        String durationTimeString = durationString + splitter + timeString;
        // The boundary is the first occurrence of the splitter. For "01:00", "/" and "00:30" the
        // text is "01:00/00:30" and durationStart is 5, so 0–5 gets the duration colour and 5–11
        // the time colour. A splitter inside durationString moves the boundary earlier.
        int durationStart = durationTimeString.indexOf(splitter);
        int durationEnd = durationTimeString.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(durationTimeString);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.video_duration_font));
        builder.setSpan(span, 0, durationStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span = new ForegroundColorSpan(context.getResources().getColor(R.color.video_time_font));
        builder.setSpan(span, durationStart, durationEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
