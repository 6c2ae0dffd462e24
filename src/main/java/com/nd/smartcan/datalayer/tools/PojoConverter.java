/*
 * Converts between Maps and bean objects with an ObjectMapper from ObjectMapperHelper. Before each
 * conversion the mapper is set to ignore map keys that have no matching property and to leave null
 * fields out. Both directions log a warning and return null when the conversion throws.
 */
package com.nd.smartcan.datalayer.tools;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

/**
 * Description：Map和Pojo转换类
 *
 */
public class PojoConverter {
    private static final String TAG = "PojoConverter";

    /**
     * Description：Map 转 Pojo 类
     *
     * @param pMap 源 Map
     * @param pClass 转换的实体类
     * @return 转换后的实体类
     */
    public static <T> T map2pojo(Map<?, ?> pMap, Class<T> pClass) {
        try {
            return getObjectMapper().convertValue(pMap, pClass);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Description：Pojo 转 Map
     * @param pPojo 源pojo实体
     * @return 转换后的 Map
     */
    public static Map<?, ?> pojo2map(Object pPojo) {
        try {
            // With Map.class as the target, nested objects come back as nested maps and lists, and
            // properties whose value is null are left out.
            return getObjectMapper().convertValue(pPojo, Map.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The two settings are applied to the returned mapper on every call, before each conversion
     * uses it.
     */
    private static ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = ObjectMapperHelper.getObjectMapper();
        //不抛出异常，丢弃不存在的json属性
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        //不输出null值
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper;
    }
}
