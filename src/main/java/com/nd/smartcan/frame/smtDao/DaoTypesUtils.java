/*
 * Converts rows held as maps into a typed list. When the target type is String, each row becomes
 * JSON text with six underscore-prefixed keys removed. For any other type, PojoConverter maps each
 * row to an object, and rows that fail are logged and skipped.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.tools.PojoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Dao框架内部主要提供的Dao信息存取方法
 */
public final class DaoTypesUtils {
    /**
     * Compared against Class.getName(), so only String.class takes the JSON-text branch.
     */
    private static final String STRING_TYPE = "java.lang.String";

    /**
     * 获取映射为POJO后的List列表结果
     * @param elementType 需要映射的类类型
     * @param list 需要进行映射的List结果
     * @param <T> Pojo
     * @return List<T> 映射后的Object列表
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getListResult(Class<T> elementType, List<Map<String, Object>> list) {
        // A null type or list gives null, while an empty list gives an empty result.
        if (elementType == null) {
            return null;
        }
        if (list == null) {
            return null;
        }
        List<T> ret = new ArrayList<>();
        if (list.size() == 0) {
            return ret;
        }
        String elementClassName = elementType.getName();
        if (elementClassName.equals(STRING_TYPE)) {
            for (Map<String, Object> map : list) {
                try {
                    JSONObject jsonObject = JsonUtils.map2jsonObj(map);
                    // These six keys are removed before the map is serialised, so they never
                    // appear in the JSON text.
                    jsonObject.remove("_tick");
                    jsonObject.remove("_key");
                    jsonObject.remove("_entity_id");
                    jsonObject.remove("_cache_seq");
                    jsonObject.remove("_last_update");
                    jsonObject.remove("_member_id");
                    ret.add((T) jsonObject.toString());
                } catch (JSONException e) {
                    // A row that fails to convert is logged and skipped, so the result may hold
                    // fewer elements than the input.
                    Logger.w("DaoTypesUtils", "类型转换错误 " + elementClassName + " " + e.getMessage());
                }
            }
        } else {
            for (Map<String, Object> map : list) {
                try {
                    T objPojo = PojoConverter.map2pojo(map, elementType);
                    // Rows that convert to null are logged and dropped as well.
                    if (objPojo != null){
                        ret.add(objPojo);
                    } else {
                        Logger.w("DaoTypesUtils", "类型转换值为null " + elementClassName);
                    }
                } catch (IllegalArgumentException e) {
                    Logger.w("DaoTypesUtils", "类型转换错误 " + elementClassName + " " + e.getMessage());
                }
            }
        }
        return ret;
    }
}
