/*
 * Writes debug messages, built with String.format from msg and args, to the Android log under one
 * fixed tag.
 */
package com.nd.hy.android.hermes.dns.util;

import android.util.Log;

/**
 * Debug日志信息输出
 * 
 */
public class DnsLog {
	/**
	 * 启用
	 */
	private static boolean enabled = false;
	
	/**
	 * 标签
	 */
	private static String tag = "DNS Log";
	
	/**
	 * 调试信息
	 * @param msg
	 */
	public static void debug(String msg, Object... args) {
        Log.d(tag, String.format(msg, args));
    }
}
