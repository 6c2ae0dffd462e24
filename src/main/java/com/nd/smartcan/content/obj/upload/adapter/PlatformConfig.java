/*
 * Holds string constants: FIELD gives the key names of a platform's config entries, and NAME gives
 * the platform identifiers. PlatformAdapterBuilder compares a platform against NAME.S3, and only
 * that name, or null, yields an adapter.
 */
package com.nd.smartcan.content.obj.upload.adapter;

/**
 * 第三方平台配置常量
 */
public class PlatformConfig {
	/**
	 * 平台配置的字段名称
	 */
	public static final class FIELD{
		public static final String ACCESSKEY = "AccessKey";

		public static final String SECRETKEY = "SecretKey";

		public static final String HOST = "Host";

		public static final String BUCKET = "Bucket";

		public static final String CONFIG = "config";
	}

	/**
	 * 平台名称
	 */
	public static final class NAME {
		public final static String ALIYUN = "aliyun";
		public final static String S3 = "s3";
	}

}
