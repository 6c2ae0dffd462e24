package com.nd.smartcan.commons.util.language;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.language.IJson2Std;
import com.nd.smartcan.commons.utilsimp.language.IJson2StdFactory;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Json 转 标准对象
 */
public class Json2Std {

	private static String TAG = "Json2Std";

	private IJson2Std    mIJson2Std;
	private static IJson2StdFactory sJson2StdFactory;

	/**
	 * 用于设置IJson2StdFactory实例, 必须先调用
	 * @param factory Factory
	 */
	public static void setJson2StdFactory(IJson2StdFactory factory){
		Json2Std.sJson2StdFactory = factory;
	}

	/**
	 * 设置 IJson2Std 对象
	 * @param json2Std IJson2Std
	 * @deprecated 此方法不予支持
	 */
	@Deprecated
	public static void setIJson2Std(IJson2Std json2Std){
		Logger.w(TAG, "not support setIJson2Std(IJson2Std json2Std) method");
	}

	/**
	 * 构造函数, 用于生成 IJson2Std 对象
	 * @param json Json 字符串
	 */
	public Json2Std(String json){

		// When the factory is not set or the json is empty, mIJson2Std stays null, and the getters
		// then return false or null.
		if (Json2Std.sJson2StdFactory == null){
			Logger.e(TAG, "Json2StdFactory is null");
			return;
		}

		if(StringUtils.isEmpty(json)){
			return;
		}
		// 生成 Json2Std
		this.mIJson2Std = Json2Std.sJson2StdFactory.newIJson2Std();
		if(this.mIJson2Std != null){
			this.mIJson2Std.setJsonString(json);
		} else {
			Logger.e(TAG, "mJson2StdFactory.newIJson2Std() is null");
		}
	}

	/**
	 * 获取 ObjectMapper
	 *
	 * @return ObjectMapper
	 */
	public static ObjectMapper getObectMapper() {

		ObjectMapper objectMapper = null;
		if (Json2Std.sJson2StdFactory != null) {
			objectMapper = Json2Std.sJson2StdFactory.getObjectMapper();
		}

		// The fallback mapper uses the default time zone, ignores unknown properties, and skips
		// null fields; a new one is built on every call.
		if (objectMapper == null){
			objectMapper = new ObjectMapper();
			objectMapper.setTimeZone(TimeZone.getDefault());
			// Unknown JSON fields are skipped and do not fail deserialization.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			// Null fields are left out of serialized output, so a null value and an absent field
			// give the same JSON.
			objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		}

		return objectMapper;
	}
	
	/**
	 * 判断当前 json 数据类型是否是 MAP
	 * @return 如果是 Map, 则返回 true, 否则返回 false
	 */
	public boolean isMap() {
		// 如果IJson2Std实例为空，则返回false
		if (mIJson2Std == null) {
			return false;
		}
		return  mIJson2Std.isMap();
	}

	/**
	 * 判断当前 json 数据是否合法
	 * @return 合法返回 true, 否则返回 false
	 */
	public boolean isValidJson() {
		// 如果IJson2Std实例为空，则返回false
		if (mIJson2Std == null) {
			return false;
		}
		return mIJson2Std.isValidJson();
	}

	/**
	 * 获取 json 数据数组
	 * @return Json string 数组数据，如返回为空，则 Json 不合法，或者数据类型不是 List 类型
	 */
	public List<Object> getResultArray() {
		// 如果IJson2Std实例为空，则返回空
		if (mIJson2Std == null) {
			return null;
		}
		return mIJson2Std.getResultArray();
	}

	/**
	 * 获取 json 数据 map
	 * @return Json string map 数据
	 */
	public Map<String,Object> getResultMap()  {
		// 如果IJson2Std实例为空，则返回空
		if (mIJson2Std == null) {
			return null;
		}
		return mIJson2Std.getResultMap();
	}
}
