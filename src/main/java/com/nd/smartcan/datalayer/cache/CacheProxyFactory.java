/*
 * Creates CacheProxy instances and prepares them with a given HttpWrapper and Api. The parser
 * argument picks the class. An empty one gives CacheProxyImpl. A name ending in .js gives the
 * class set by setJsImplement and records the name as the js_parser param. Any other name is
 * looked up among the registered classes by lower-case key, or loaded by class name. The init
 * methods set list or detail cache mode before init, or keep the instance's own mode.
 */
package com.nd.smartcan.datalayer.cache;

import android.annotation.SuppressLint;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class CacheProxyFactory {

	/**
	 * Keys are lower-cased on both register and lookup, so names match ignoring case.
	 */
	private static Map<String, Object> mCacheProxyClassList = new HashMap<String, Object>();
	
	private static Class<?> mJsImplement;
	
	public static void setJsImplement(Class<?> jscachproxy) {
		mJsImplement = jscachproxy;
	}

	protected static CacheProxy getInstance(String jsparser) {
		CacheProxy cp = null;
		if (StringUtils.isEmpty(jsparser)) {
			cp = new CacheProxyImpl();
		} else if(jsparser.endsWith(".js")){
			try{
				// Needs setJsImplement to have been called first; otherwise, or if instantiation
				// fails, the error is logged and cp stays null.
				cp = (CacheProxy) mJsImplement.newInstance();
				cp.setOptionalParam("js_parser", jsparser);
			} catch (Exception e) {
				Logger.e(CacheProxyFactory.class, "invalid cacheproxy js implement");
			}
		} else {
			// Looked up in the registered map first, then with Class.forName; an unknown name yields
			// null and the NullPointerException is caught and logged.
			Class<?> clazz = getCacheProxyClass(jsparser);
			try {
				cp = (CacheProxy) clazz.newInstance();
			} catch (Exception e) {
				String typeName = e.getMessage();
				Logger.e(CacheProxyFactory.class, "Create CacheProxy instance for type:" + typeName);
			}
		}

		// Null when no instance could be created.
		return cp;
	}
	
	
	public static CacheProxy initListRequestWithHttpWrapper(HttpWrapper httpClient, Api api) {
		return initListRequestWithHttpWrapper(httpClient, api, null);
	}

	public static CacheProxy initListRequestWithHttpWrapper(HttpWrapper httpClient, Api api, String jsParser) {
		CacheProxy cp = getInstance(jsParser);
		// The cache mode is set before init.
		cp.setCacheMode(CacheMode.listCache);
		cp.init(httpClient, api);
		return cp;
	}

	public static CacheProxy initDetailRequestWithHttpWrapper(HttpWrapper httpClient, Api api) {
		return initDetailRequestWithHttpWrapper(httpClient, api, null);
	}
	
	public static CacheProxy initDetailRequestWithHttpWrapper(HttpWrapper httpClient, Api api, String jsParser) {
		CacheProxy cp = getInstance(jsParser);
		cp.setCacheMode(CacheMode.detailCache);
		cp.init(httpClient, api);
		return cp;		
	}

	public static CacheProxy initWithHttpWrapper(HttpWrapper httpClient, Api api) {
		return initWithHttpWrapper(httpClient, api, null);
	}

	public static CacheProxy initWithHttpWrapper(HttpWrapper httpClient, Api api, String jsParser) {
		CacheProxy cp = getInstance(jsParser);
		cp.init(httpClient, api);
		return cp;
	}
	
	public static Class<?> getCacheProxyClass(String json_parser){
		Object registered = mCacheProxyClassList.get(json_parser.toLowerCase());
		if (registered instanceof Class) {
			return (Class<?>) registered;
		}
		try {
			// The fallback uses the name exactly as given, not lower-cased.
			return 	Class.forName(json_parser);
		} catch (ClassNotFoundException e) {
			String info = e.getMessage();
			Logger.w(CacheProxyFactory.class, "" + info);
		}
		return null;
	}
		
	public static void registerCacheProxyClass(String json_parser, Class<?> clazz){
		mCacheProxyClassList.put(json_parser.toLowerCase(), clazz);
	}
}
