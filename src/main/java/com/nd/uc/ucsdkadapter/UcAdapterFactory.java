/*
 * Supplies one process-wide UcAdapter, created lazily with double-checked locking on the volatile
 * field.
 */
package com.nd.uc.ucsdkadapter;

import com.nd.uc.ucsdkadapter.impl.accountclient.AccountUcAdapter;
import com.nd.uc.ucsdkadapter.impl.authentication.AuthUcAdapter;

/** 认证适配器工厂类
 */
public class UcAdapterFactory {
	private static volatile UcAdapter adapter;
	/**
	 * Nothing in this class assigns this flag, so getAdapter always builds an AccountUcAdapter.
	 * The choice is fixed once the adapter is cached.
	 */
	private static boolean useAuthAdapter = false;

	/** 获取认证适配器
	 * 
	 * @return 认证适配器
	 */
	public static UcAdapter getAdapter(){
		if(adapter == null){
			synchronized (UcAdapterFactory.class) {
				if(adapter == null){
					if(useAuthAdapter){	
						adapter = new AuthUcAdapter();
					}else{
						adapter = new AccountUcAdapter();
					}
				}
			}
		}
		
		return adapter;
	}
}
