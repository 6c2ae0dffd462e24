/*
 * Estimates the current server time for the account client's user: the server time recorded in the
 * MacToken, plus the device time elapsed since login.
 */
package com.nd.uc.ucsdkadapter.impl.accountclient;

import android.os.SystemClock;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.uc.ucsdkadapter.ServerClock;

/** 适配认证服务器时钟
 *
 */
public class AccountServerClock implements ServerClock {
	/** 当前用户登录信息*/
	private CurrentUser user;
	
	/** 构造函数
	 * 
	 * @param user 当前用户登录信息
	 */
	private AccountServerClock(CurrentUser user){
		this.user = user;
	}
	
	/** 生产认证服务器时钟
	 * 
	 * @param user 当前用户登录信息
	 * @return 认证服务器时钟对象
	 */
	static public ServerClock create(CurrentUser user){
		// A null user yields no clock, so getServerTime never runs against a null user, and
		// callers must handle a null clock.
		return user == null? null: new AccountServerClock(user);
	}
	
	@Override
	public long getServerTime() {
		// For example, a server time of 1,000,000 ms, a login time of 5,000 and an elapsedRealtime
		// of 8,000 give 1,003,000; the login time is treated as an elapsedRealtime reading.
		// Without a token or its time, 0 is returned.
		if(user.getMacToken() != null && user.getMacToken().getCurrentTime() != null)
			return user.getMacToken().getCurrentTime().getTime() + (SystemClock.elapsedRealtime() - user.getLoginTime());
		
		return 0;
	}

}
