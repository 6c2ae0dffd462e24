package com.nd.uc.ucsdkadapter;

/** 获取服务端时间接口
 *
 */
public interface ServerClock {
	/** 获取服务端时间
	 * 
	 * @return 返回和服务器对应的时间
	 */
	public long getServerTime();
	
}
