package com.nd.uc.ucsdkadapter;

/** 认证服务适配器
 */
public interface UcAdapter {
	/** 获取服务端时钟
	 * 
	 * @return 服务端时钟
	 */
	ServerClock getServerClock();
}
