/*
 * Connects the process to UcService and forwards token refresh and current-user requests to it
 * through a static remote interface. bind starts the service, then binds to it with flags 0, and
 * keeps the connection proxy in a static map keyed by a new ContextWrapper. The proxy's
 * onServiceConnected fills remoteService asynchronously, and onServiceDisconnected clears it.
 * Every request method checks remoteService first, so calls made before the connection arrives
 * fail at once: the refresh methods report onFailure and getCurrentUser returns null.
 * getCurrentUser parses the service's JSON reply into a CurrentUser with its MacToken and
 * associated user ids.
 */
package com.nd.uc.authentication.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.uc.authentication.CurrentUser;
import com.nd.uc.authentication.DateFormats;
import com.nd.uc.authentication.model.MacToken;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端接口
 */
public class UcServiceClient2 {
	
    /**
     * Shared by all callers and written only by ServiceConnectionProxy. It stays null until the
     * first onServiceConnected and becomes null again after a disconnect.
     */
    public static UcServiceInterface remoteService = null;
    /**
     * Holds the proxy of each successful binding under the ContextWrapper that made it. bind wraps
     * the context anew on each call, so repeated binds of one context add separate entries.
     */
    static private HashMap<Context, ServiceConnectionProxy> 
        connections = new HashMap<Context, ServiceConnectionProxy>();

    /**
     * 绑定ucservice到当前context上下
     * 
     * @param context context
     * @return
     */
    public static UcServiceBinding bind(Context context) {
        // Binds with no caller callback, so the proxy only updates remoteService.
        return bind(context, null);
    }

    /**
     * 绑定ucservice到当前context上下
     * 
     * @param parentContext
     * @param connection
     * @return
     */
    public static UcServiceBinding bind(Context parentContext, ServiceConnection connection) {
        ContextWrapper contextWrapper = new ContextWrapper(parentContext);

        // 启动UcService
        contextWrapper.startService(new Intent(contextWrapper, UcService.class));

        // 绑定UcService
        ServiceConnectionProxy proxy = new ServiceConnectionProxy(connection);
        // Flags 0 omits BIND_AUTO_CREATE, so the binding only connects to a service that is
        // already running; this is why startService is called first.
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, UcService.class),
                proxy, 0)) {
            // Recorded only when bindService accepts the request. The returned binding carries the
            // same wrapper that is used as the key here.
            connections.put(contextWrapper, proxy);

            return new UcServiceBinding(contextWrapper);
        }

        // A refused bind returns null, so callers must check the result.
        Log.e("UcServiceClient", "Failed to bind to service");
        return null;
    }
    
	public static void refreshToken(UcCallback callback)
	{
		// Without a connected service, the callback is told of failure synchronously on the
		// caller's thread, and no remote call is made.
		if(remoteService == null)
		{
			try {
				callback.onFailure();
			} catch (RemoteException e) {
				Logger.e("UcServiceClient", "refreshToken:" + e.getMessage());
			}
			
			return;
		}
		
		try {
			// Delegates to the service's refreshToken; refreshTokenInBackground differs only in
			// calling updateToken. A RemoteException here is logged, and the callback is not
			// notified by this method.
			remoteService.refreshToken(callback);
		} catch (RemoteException e) {
			Logger.e("UcServiceClient", "refreshToken:" + e.getMessage());
		}
	}
    
	public static void refreshTokenInBackground(UcCallback callback)
	{
		if(remoteService == null)
		{
			try {
				callback.onFailure();
			} catch (RemoteException e) {
				Logger.e("UcServiceClient", "refreshToken:" + e.getMessage());
			}
			
			return;
		}
		
		try {
			remoteService.updateToken(callback);
		} catch (RemoteException e) {
			Logger.e("UcServiceClient", "refreshToken:" + e.getMessage());
		}
	}   

    /**
     * 获取当前用户信息
     */
    public static CurrentUser getCurrentUser(){
    	if(remoteService == null){
            return null;
        }
    	
        // Stays null when the remote call throws, so a null result means either the service is not
        // bound or the call failed.
        CurrentUser currentUser = null;
		try {
			String user = remoteService.getCurrentUserJson();
			currentUser = parseCurrentUser(user);
		} catch (RemoteException e) {
			Logger.e("UcServiceClient", "refreshToken:" + e.getMessage());
		}

        return currentUser;
    }
    
    private static CurrentUser parseCurrentUser(String strUserInfo){
    	CurrentUser currentUser = null;
    	
    	try {
			// Only this constructor can throw JSONException, and it does so before currentUser is
			// created, so a malformed reply returns null. The optX reads below give empty strings
			// or 0 for missing keys.
			final JSONObject jsonObject = new JSONObject(strUserInfo);
			
			final String accountID = jsonObject.optString("account_id");
			final String access_token = jsonObject.optString("access_token");
			final String expires_at = jsonObject.optString("access_token_expires_at");
			final String refresh_token = jsonObject.optString("refresh_token");
			final String mac_key = jsonObject.optString("mac_key");
			final String mac_algorithm = jsonObject.optString("mac_algorithm");
			final String login_time = jsonObject.optString("server_time");
			final long nl_login_time = jsonObject.optLong("login_time");
			final String user_items = jsonObject.optString("user_items");
				
			currentUser = new CurrentUser();
			// Only JSONException is caught, so an empty or non-numeric account_id lets
			// NumberFormatException escape to the caller of getCurrentUser.
			long accountid = Long.valueOf(accountID);
			MacToken tokenTemp = new MacToken();
			tokenTemp.setAccessToken(access_token);
			// 服务时间（ms）
			try {
				// Both dates share one try block. If expires_at fails to parse, the server time is
				// left unset too, and the token keeps neither value.
				tokenTemp.setExpireAt(DateFormats.DATE_FORMAT.parse(expires_at));
				// server_time becomes the token's current time and login_time the user's login
				// time; AuthServerClock adds the time elapsed since login to that server time.
				tokenTemp.setCurrentTime(DateFormats.DATE_FORMAT.parse(login_time));
			} catch (ParseException e) {
				Logger.w("UcServiceClient", e.getMessage());
			}
			
			tokenTemp.setRefreshToken(refresh_token);
			tokenTemp.setMacKey(mac_key);
			tokenTemp.setMacAlgorithm(mac_algorithm);
			
			currentUser.setUserId(accountid);
			currentUser.setMacToken(tokenTemp);
			currentUser.setLoginTime(nl_login_time);
	
			// user_items is a comma-separated id list. For "12,abc,34", ids 12 and 34 are added,
			// while "abc" is logged and skipped.
			if (!TextUtils.isEmpty(user_items)) {
				String[] splits = TextUtils.split(user_items, ",");
				for (String s : splits) {
					try {
						long userId = Long.parseLong(s);
						currentUser.getAssociateUsers().add(userId);
					} catch (NumberFormatException e) {
						Logger.w("UcServiceClient", e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			Logger.w("UcServiceClient", "getCurrentUser:" + e.getMessage());
		}
    	
		return currentUser;
    }
    

    /**
     * UcService Binding
     */
    static public class UcServiceBinding {
        /**
         * The wrapper is the key under which this binding's proxy was stored in connections.
         */
        ContextWrapper wrapper;

        UcServiceBinding(ContextWrapper context) {
            this.wrapper = context;
        }
    }

    /**
     * Updates the shared remoteService and forwards each event to the caller's ServiceConnection,
     * which is null when bind(Context) was used.
     */
    private static class ServiceConnectionProxy implements ServiceConnection {
        ServiceConnection delegate;

        ServiceConnectionProxy(ServiceConnection delegate) {
            this.delegate = delegate;
        }

        // ServiceConnection Implementation
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set before the delegate runs, so the delegate's onServiceConnected can already use
            // the static request methods.
            remoteService = UcServiceInterface.UcServiceStub.asInterface(service);

            if (delegate != null) {
                delegate.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (delegate != null) {
                delegate.onServiceDisconnected(className);
            }
            // Cleared after the delegate is told, so the delegate still sees the old service
            // during its callback.
            remoteService = null;
        }
    }
}
