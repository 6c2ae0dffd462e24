package com.nd.smartcan.datalayer;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 全局参数.
 * 在一个会话过程中,持续不变的参数可以在这里设置.
 */
public class DataSourceGlobalArgument {

	private static final String TAG = "DataSourceGlobalArgument";

	/**
	 * A single static map is shared by every layer in the process. ConcurrentHashMap rejects null
	 * keys and values, which is why bindArgument checks for both.
	 */
	protected static Map<String, Object> mGlobalBindArgument = new ConcurrentHashMap<>();

	/**
	 *
	 * 配置全局变量.
	 * <p>
	 * <strong>通常在登陆时调用此方法.</strong>
	 * <p>
	 * <p>
	 * <strong>通过bindGlobalArgument,来将配置的参数应用在特定的dataLayer上.</strong>
	 * <p>
	 *
	 * @param argument 变量名
	 * @param object 变量值
	 */

	public static void bindArgument(String argument, Object object) {
		if (argument == null) {
			Logger.w(TAG, "can not bindArgument cause key is null");
			return;
		}

		if (object == null) {
			Logger.w(TAG, "can not bindArgument cause value is null");
			return;
		}
		mGlobalBindArgument.put(argument, object);
	}

	/**
	 *
	 * 解绑全局参数.
	 * <p>
	 * <strong>通常在注销时调用此方法.</strong>
	 * <p>
	 * <p>
	 * <strong>通过bindGlobalArgument,来将配置的参数应用在特定的dataLayer上.</strong>
	 * <p>
	 *
	 * @param argument 变量名
	 */

	public static void unBindArgument(String argument) {
		mGlobalBindArgument.remove(argument);
	}

	/**
	 *
	 * 应用全局变量.
	 *
	 * @param layer 需要应用的数据层
	 */
	public static void bindGlobalArgument(IDataLayer layer) {
		// Passes the live shared map, so the layer reads the current entries when applyParam runs.
		layer.applyParam(mGlobalBindArgument);
	}
}
