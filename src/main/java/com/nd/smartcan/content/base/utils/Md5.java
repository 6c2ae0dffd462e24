/*
 * Computes a file's MD5 as 32 lowercase hex characters by streaming the file through MessageDigest
 * in 1 KB reads. It returns null for anything that is not a regular file and for any exception.
 */
package com.nd.smartcan.content.base.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 作用：提供文件md5值计算
 *
 */
public final class Md5{
	private static final String TAG = "Md5";
	private static final int DEFAULT_LENGTH = 1024;
	private static final int DEFAULT_MD5_LENGTH = 32;
	private static final int DEFAULT_RADIX = 16;
	
	private Md5(){}
	
	public static String getFileMD5(File file) {
		if (!file.isFile())
			return null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			
			FileInputStream in = new FileInputStream(file);
			
			byte[] buffer = new byte[DEFAULT_LENGTH];
			int len;
			
			while ((len = in.read(buffer, 0, DEFAULT_LENGTH)) != -1){
				digest.update(buffer, 0, len);
			}
			
			in.close();
			
			// Signum 1 keeps the value positive. Hex output drops leading zeros, so a digest
			// starting with byte 0x0a gives 31 characters, and the loop below prepends one '0'.
			BigInteger bigInt = new BigInteger(1, digest.digest());
		
			String md5 = bigInt.toString(DEFAULT_RADIX);
			if(md5.length() < DEFAULT_MD5_LENGTH){
				StringBuffer sb = new StringBuffer();
				for(int i = 0 ; i < (DEFAULT_MD5_LENGTH - md5.length()) ;i++){
					sb.append(0);
				}
				md5 = sb.append(md5).toString();
			}
			return md5;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}
	
}
