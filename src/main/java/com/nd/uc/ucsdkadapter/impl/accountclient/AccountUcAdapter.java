/*
 * Adapter over the account client. Each getServerClock call builds a new clock from UCManager's
 * current user, or returns null when there is no user.
 */
package com.nd.uc.ucsdkadapter.impl.accountclient;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.uc.ucsdkadapter.ServerClock;
import com.nd.uc.ucsdkadapter.UcAdapter;

/** 认证服务适配器
 *
 */
public class AccountUcAdapter implements UcAdapter {
	@Override
	public ServerClock getServerClock(){
		return AccountServerClock.create(UCManager.getInstance().getCurrentUser());
	}
}
