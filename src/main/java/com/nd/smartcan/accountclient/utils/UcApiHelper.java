/*
 * Creates one Api per pair of database suffix and api name, each bound to the database named "uc_"
 * plus the suffix, and reuses it on later calls. The incremental-cache database is looked up in
 * DbManager by the same naming rule.
 */
package com.nd.smartcan.accountclient.utils;

import android.util.Log;

import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.DbManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uc的Api封装辅助类
 */
public class UcApiHelper {
	private static final String TAG = "UcApiHelper";
	/**
	 * Keyed by suffix, underscore and api name.
	 */
	private static final ConcurrentHashMap<String, Api> mApis = new ConcurrentHashMap<>();

	private UcApiHelper(){
		
	}
	
	/**
	 * 获取UC用的LocalRestApi
	 * @param api_name {@link Api}
	 * @param dbNameSuffix appId或自定义值
	 * @return
	 */
	public static Api getUcApi(String dbNameSuffix,String api_name){
		// For example, suffix "app1" and name "user" give key "app1_user" and database "uc_app1".
		String key = dbNameSuffix+"_"+api_name;
		if(mApis.get(key) == null){
			synchronized (mApis) {
				// The second check inside the lock stops two threads that both missed from
				// creating two Api objects for one key.
				if(mApis.get(key) == null){
					Map<String, Object> initParam = new HashMap<String, Object>();
					initParam.put("dbName", getUcDbName(dbNameSuffix));
					Api obj = new Api("com_nd_smartcan_accountclient_core",api_name, false,initParam);
					Log.i(TAG, "Instance of Api key = {"+key+"} created");
					mApis.put(key, obj);
				}
			}
		}
		return mApis.get(key);
	}
	
	/**
	 * 获取Uc用的DB Name
	 * @return
	 */
	private static String getUcDbName(String appId){
		return "uc"+"_"+appId;
	}
	
	/**
	 * 获取Uc增量缓存SqliteDb
	 * @return
	 */
	public static ISQLiteDb getUcIncrementCacheDb(){
		// Resolves to the database named "uc_increment_cache".
		return DbManager.instance().getDb(getUcDbName("increment_cache"));
	}
}
