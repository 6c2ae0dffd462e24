/*
 * Converts IPv4 addresses between dotted strings, packed long values and four-byte arrays, and
 * checks the dotted form with a regular expression; each method is static and stands alone.
 */
package com.nd.android.smartcan.network.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ip地址转换
 */

public class IpUtils {
	private static final String TAG = "IpUtils";

	/**
	 * 返回ip地址（长整型）对应的点分十进制地址
	 * 
	 * @param longIp
	 *            ip
	 */
	public static String longToIP(long longIp) {
		// Each octet is shifted down from its byte position, e.g. 3232235777 gives 192.168.1.1.
		StringBuffer sb = new StringBuffer("");
		sb.append(String.valueOf((longIp >>> 24)));
		sb.append(".");
		sb.append(String.valueOf((longIp & 0x00FFFFFF) >>> 16));
		sb.append(".");
		sb.append(String.valueOf((longIp & 0x0000FFFF) >>> 8));
		sb.append(".");
		sb.append(String.valueOf((longIp & 0x000000FF)));
		return sb.toString();
	}

	/**
	 * 将字符串表示的ip地址转长整型
	 * 
	 * @param ip
	 *            点分十进制ip地址
	 * @return long型ip地址
	 */
	public static long parseIpAddress(String ip) {
		// Null, empty, "0" or a string with fewer than three dots all yield 0.
		if (ip == null || ip.equals("0") || TextUtils.isEmpty(ip)) {
			return 0;
		}

		ip = ip.trim();
		long[] ips = new long[4];

		// 先找到IP地址字符串中.的位置
		int position1 = ip.indexOf(".");
		int position2 = ip.indexOf(".", position1 + 1);
		int position3 = ip.indexOf(".", position2 + 1);
		if (position1 < 0 || position2 < 0 || position3 < 0) {
			return 0;
		}
		// 将每个.之间的字符串转换成整型
		try {
			ips[0] = Long.parseLong(ip.substring(0, position1));
			ips[1] = Long.parseLong(ip.substring(position1 + 1, position2));
			ips[2] = Long.parseLong(ip.substring(position2 + 1, position3));
			ips[3] = Long.parseLong(ip.substring(position3 + 1));
		} catch (NumberFormatException e) {
			// The value is still built: octets parsed before the bad one keep their values, and
			// the rest stay 0.
			Log.e(TAG, "APF" + e.getMessage(), e);
		}

		return (ips[0] << 24) + (ips[1] << 16) + (ips[2] << 8) + ips[3];
	}

	/**
	 * IpUtils.binaryArray2Ipv4Address(new byte[]{(byte)((1>>24)&0xFF),
	 * (byte)((1>>16)&0xFF), (byte)((1>>8)&0xFF),(byte)(1&0xFF)});
	 */
	public static String binaryArray2Ipv4Address(byte[] addr) {
		String ip = "";
		for (int i = 0; i < addr.length; i++) {
			// Masking with 0xFF maps signed bytes back to 0–255, so (byte)241 prints as 241;
			// cutting the trailing dot needs at least one byte.
			ip += (addr[i] & 0xFF) + ".";
		}
		return ip.substring(0, ip.length() - 1);
	}

	/**
	 * byte[] a = IpUtils.ipv4Address2BinaryArray("192.168.1.241");
	 */
	public static byte[] ipv4Address2BinaryArray(String ip) {
		byte[] addr = new byte[4];
		String[] strs = ip.split("\\.");
		for (int i = 0; i < strs.length; i++) {
			try {
				// Values above 127 wrap negative, e.g. 241 is stored as -15; a non-numeric part
				// leaves its byte 0.
				addr[i] = (byte) Integer.parseInt(strs[i]);
			} catch (NumberFormatException e) {
				continue;
			}
		}
		return addr;
	}

	/**
	 * 判断ip地址的合法性
	 * 
	 * @param ipAddr
	 */
	public static boolean isIpFormat(String ipAddr) {
		boolean temp = false;
		Pattern pattern = Pattern.compile(
				"((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
		Matcher matcher = pattern.matcher(ipAddr); // 以验证127.400.600.2为例
		// The whole string must match; each octet is 0–255, and leading zeros such as 01 or 001
		// pass.
		if (matcher.matches()) {
			temp = true;
			return temp;
		} else {
			return temp;
		}
	}
}
