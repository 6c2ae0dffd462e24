package com.nd.smartcan.commons.util.language;

import android.annotation.SuppressLint;

import com.nd.smartcan.commons.utilsimp.language.IJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类 消除 JSON 序列化实现，便于更换存储实现
 */
@SuppressLint("SimpleDateFormat")
public class JsonUtils {

	/** Json 序列化 实现类 **/
	private static IJsonUtils  mIJsonUtils;

	/**
	 * Only static methods; the private constructor keeps the class from being instantiated.
	 */
	private JsonUtils() {
	}

	/**
	 * 设置 JSON 序列化 实现类
	 * @param jsonUtils
	 */
	public static void setJsonUtils(IJsonUtils jsonUtils){
        // Plain static write with no synchronization: set it once during startup, before any other
        // thread converts JSON, or another thread may keep seeing the old value.
        mIJsonUtils = jsonUtils;
    }

	/**
     * 将 POJO、JSONArray、Collection、Map 转化为 JSON 字符串
     *
     * @param obj
     *            要转化 JSON 字符串的 POJO、Collection。
     * @return 返回 JSON 字符串
     */
    public static String obj2json(Object obj) throws IOException {
    	// No implementation has been set until setJsonUtils is called, so every method here
    	// returns null instead of throwing; callers must treat null as "not configured" as well as
    	// "no result".
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.obj2json(obj);
    }

    /**
     *  将json字符串转换为List<Map<String,object>类型
     *
     * @param json
     *            json字符串
     * @return 返回List<Map<String,object>
     * @throws IOException
     *             如果需要处理异常
     */
    public static List<?> json2list(String json) throws IOException {
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.json2list(json);
    }

    /**
     * json string convert to pojo object
     * <p>
     * Example:
     * <p>
     * <code>JsonUtils.json2pojo("{name='test'}", User.class)<br/></code>
     * <code>JsonUtils.json2pojo("[{name='test'}]", List.class)</code>
     *
     * @param json
     *            要转化成 POJO 的 JSON 字符串
     * @param cls
     *            转化的类型
     * @return 返回 POJO
     * @throws IOException
     *             如果需要抛出异常时
     */
    public static <T> T json2pojo(String json, Class<T> cls) throws IOException {
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.json2pojo(json, cls);
    }

    /**
     * json string convert to map
     *
     * @param json
     * @return
     * @throws IOException
     */
    public static <T> Map<String, Object> json2map(String json) throws IOException {
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.json2map(json);
    }

    /**
     * json string convert to map with javaBean
     *
     * @param json
     * @return
     * @throws IOException
     */
    public static <T> Map<String, T> json2map(String json, Class<T> cls) throws IOException {
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.json2map(json, cls);
    }

    /**
     * map convert to json string
     *
     * @param map
     * @return
     * @throws IOException
     */
    public static <T> String map2jsonStr(Map<String, T> map) throws IOException {
    	if (mIJsonUtils == null) {
            return null;
        }
        return mIJsonUtils.map2jsonStr(map);
    }

    /**
     * map convert to json object
     *
     * @param map
     * @return
     * @throws JSONException
     */
    public static <T> JSONObject map2jsonObj(Map<String, T> map) throws JSONException {
    	if (mIJsonUtils == null) {
            return null;
        }
        // Unlike the string-based methods, this one declares JSONException rather than
        // IOException, so callers need a separate catch.
        return mIJsonUtils.map2jsonObj(map);
    }

    /**
    * json string convert to list of javaBean
    *
    * @param data
    * @param clazz
    * @param <T>
    * @return
    * @throws Exception
    */
   public static <T> List<T> json2list(String data, Class<T> clazz) throws Exception {
       if (mIJsonUtils == null) {
           return null;
       }
       // This overload declares Exception, which forces callers to catch broadly.
       return mIJsonUtils.json2list(data, clazz);
   }

   /**
   * list convert to json string
   *
   * @param list
   * @return
   * @throws IOException
   */
   public static <T> String list2jsonStr(List<T> list) throws IOException {
       if (mIJsonUtils == null) {
           return null;
       }
       return mIJsonUtils.list2jsonStr(list);
   }

   /**
   * Map 转 POJO
   * @param map
   * @param tClass
   * @return
   */
   public static <T> T map2pojo(Map  map, Class<T> tClass){
       if (mIJsonUtils == null) {
           return null;
       }
       // The only method here that declares no checked exception, so any failure has to surface
       // from the implementation as an unchecked exception.
       return mIJsonUtils.map2pojo(map, tClass)   ;
   }


}
