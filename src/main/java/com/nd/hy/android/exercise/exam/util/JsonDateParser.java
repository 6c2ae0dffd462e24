package com.nd.hy.android.exercise.exam.util;

public class JsonDateParser {

	// Extracts the millisecond value between "(" and "+" or "-" (or ")") of a date string
	public static Long parseMillis(String date) {
		// Takes the digits after "(" up to "+" or "-" or, with no offset, up to ")"; a string without
		// these markers throws, as does a null string.
		int index1 = date.indexOf("(");
		int index2 = date.indexOf("+");
		if (index2 < 0) {
			index2 = date.indexOf(")");
			int minus = date.indexOf("-", index1 + 2);
			if (minus > 0 && minus < index2) {
				index2 = minus;
			}
		}
		return Long.valueOf(date.substring(index1 + 1, index2));
	}
}
