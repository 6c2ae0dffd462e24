package com.nd.hy.android.hermes.frame;

/** 规范的资源定义*/
public final class R {
	/** 字符串资源定义*/
	public static final class string {
		//APP的名字
		public static final int app_name = 0x7f10006b;
	}



}
