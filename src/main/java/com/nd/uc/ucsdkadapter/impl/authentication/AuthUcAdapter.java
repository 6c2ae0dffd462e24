/*
 * Adapter over the authentication module, which UcAdapterFactory does not select while its flag
 * stays false. Each call builds a new clock from UcAuthenticationManager's current user, or
 * returns null when there is none.
 */
package com.nd.uc.ucsdkadapter.impl.authentication;

import com.nd.uc.authentication.UcAuthenticationManager;
import com.nd.uc.ucsdkadapter.ServerClock;
import com.nd.uc.ucsdkadapter.UcAdapter;

/** 认证服务适配器
 *
 */
public class AuthUcAdapter implements UcAdapter {
	@Override
	public ServerClock getServerClock(){
		return AuthServerClock.create(UcAuthenticationManager.getInstance().getCurrentUser());
	}
}
