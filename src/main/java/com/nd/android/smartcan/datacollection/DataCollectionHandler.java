/*
 * Static registry of event savers. It holds one unnamed default saver plus named savers keyed by
 * trace name, which DataCollectionSaveImp looks up when flushing events.
 */
package com.nd.android.smartcan.datacollection;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据收集操作类
 * 
 */
public class DataCollectionHandler {
	/**
	 * Fallback saver for events whose trace name has no registered saver.
	 */
	private static EventSave mEventSave = null;
	private final static String TAG = "DataCollectionHandler";
	/**
	 * Trace name to saver. Lookups by event name happen on the collection thread.
	 */
	private static Map<String, EventSave> mulSave = new HashMap<String, EventSave>();

	private static final int MIN_BATCH_NUMBER = 20;

	public DataCollectionHandler(Looper looper, int iSave) {
	}

	/**
	 * 设置注册，默认为单个保存器模式
	 * 
	 * @param name
	 * @param save
	 */
	@Deprecated
	public static void setEventSave(String name, EventSave save) {
		Log.d(TAG, name + " 设置事件保存");
		// The name only gates the call; it is not stored anywhere.
		if (TextUtils.isEmpty(name)) {
			Log.e(TAG, "注册名不可为空，设置失败");
			return;
		}
		mEventSave = save;
	}

	/**
	 * 添加事件保存器
	 * @param name 名称，用于区分事件保存的保存对象
	 * @param save 事件保存
	 */
	public static void addEventSave(String name, EventSave save) {
		Log.d(TAG, name + " 设置事件保存");
		if (TextUtils.isEmpty(name)) {
			Log.e(TAG, "注册名不可为空，设置失败");
			return;
		}
		// Re-registering a name replaces its saver. A null saver is stored but reads back as
		// unregistered.
		mulSave.put(name, save);
	}

	/**
	 * 清空已注册的事件保存器
	 */
	public static void onDestroy(){
		if(mulSave!=null){
			mulSave.clear();
		}
	}

	public static EventSave getEventSave() {
		return mEventSave;
	}

	/**
	 * 废弃的接口
	 * @return
	 */
	@Deprecated
	public static Map<String, EventSave> getMulSave() {
		Logger.w(TAG, "getMulSave is deprecated");
		Map<String, EventSave> saveMap = new HashMap<String, EventSave>();
		// Returns a copy, so callers cannot alter the registry.
		saveMap.putAll(mulSave);
		return saveMap;
	}

	/**
	 * 按名称获取事件保存器
	 * @param name
	 * @return
	 */
	public static EventSave getEventSave(String name) {
		return mulSave.get(name);
	}

	/**
	 * 是否保存器为空
	 * @return true 为空
	 */
	public static boolean isMulSaveNull(){
		// True when no named saver exists; the saver then sends each batch whole to the default
		// saver.
		return mulSave==null||mulSave.isEmpty();
	}

}
