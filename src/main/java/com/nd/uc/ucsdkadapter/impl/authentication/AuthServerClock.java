/*
 * Same estimate as AccountServerClock, but for the authentication module's CurrentUser;
 * UcServiceClient2 fills these fields from server_time and login_time.
 */
package com.nd.uc.ucsdkadapter.impl.authentication;

import android.os.SystemClock;

import com.nd.uc.authentication.CurrentUser;
import com.nd.uc.ucsdkadapter.ServerClock;

/** 适配认证服务器时钟
 *
 */
public class AuthServerClock implements ServerClock {
	/** 当前用户登录信息*/
	private CurrentUser user;
	
	/** 构造函数
	 * 
	 * @param user 当前用户登录信息
	 */
	private AuthServerClock(CurrentUser user){
		this.user = user;
	}
	
	/** 生产认证服务器时钟
	 * 
	 * @param user 当前用户登录信息
	 * @return 认证服务器时钟对象
	 */
	static public ServerClock create(CurrentUser user){
		// A null user gives a null clock, so callers of getServerClock must check for null.
		return user == null? null: new AuthServerClock(user);
	}
	
	@Override
	public long getServerTime() {
		// Returns the server time at login plus the elapsedRealtime since the login time, or 0
		// when the token or its time is missing.
		if(user.getMacToken() != null && user.getMacToken().getCurrentTime() != null)
			return user.getMacToken().getCurrentTime().getTime() + (SystemClock.elapsedRealtime() - user.getLoginTime());
		
		return 0;
	}

}
