/*
 * Static date formatting helpers backed by shared SimpleDateFormat instances; formatMinuteGmt8
 * renders a Date as year-month-day hour:minute.
 */
package com.nd.hy.android.exercise.exam.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormatUtil {
	private static final DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final DateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.PRC);

	public static String formatMinuteGmt8(Date date) {
		// The zone is set on the shared formatter before each use, so output is always in GMT+8
		// whatever the device's default zone; a null date yields an empty string.
		minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		if (date == null || date.equals("")) {
			return "";
		} else {
			return minuteFormat.format(date);
		}
	}
}
