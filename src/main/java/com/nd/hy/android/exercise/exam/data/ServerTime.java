/*
 * Serializable holder for one Date through getNow and setNow, plus the same 13-character
 * formatTimeDigital cut as the exam classes.
 */
package com.nd.hy.android.exercise.exam.data;

import java.io.Serializable;
import java.util.Date;

public class ServerTime implements Serializable {

	private Date newDate;

	public String formatTimeDigital(String str) {
		if (str.length() >= 19) {
			return str.substring(6, 19);
		}
		return str;
	}

	public Date getNow() {
		return newDate;
	}

	public void setNow(Date date) {
		this.newDate = date;
	}

}
