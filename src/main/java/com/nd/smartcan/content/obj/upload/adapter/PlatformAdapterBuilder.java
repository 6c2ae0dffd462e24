/*
 * Maps a platform name and an auth type to a concrete adapter; only a null platform or "s3" can
 * yield one.
 */
package com.nd.smartcan.content.obj.upload.adapter;

public class PlatformAdapterBuilder {
	/**
	 * 创建Adapter
	 * @param platform OBS名称
	 * @param type 认证类型
	 * @return 对应的Adapter，不支持时返回null
	 */
	public static PlatformAdapter builder(String platform, Type type){
		if (null != platform            //如果platform为null，则默认使用S3平台
				&& !PlatformConfig.NAME.S3.equals(platform)) {
			return null;
		}

		// A null type throws NullPointerException here, because equals is called on it.
		if (type.equals(Type.SESSION)) {
			return new S3AdapterBySession();
		} else if(type.equals(Type.TOKEN)){
			return new S3AdapterByToken();
		}

		return null;
	}


	public enum Type {
		TOKEN,
		SESSION
	}
}
