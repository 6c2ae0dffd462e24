/*
 * Converts between Java objects and JSON text through the Jackson ObjectMapper from
 * ObjectMapperHelper. Every failure, including null or blank input, is wrapped in a
 * ResourceException made by createJsonConvertException. Deserializing to IDataItem bypasses
 * Jackson and wraps an org.json object in DataItemImp instead.
 */
package com.nd.smartcan.core.restful;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONObject;

/**
 * JSON转换类.
 */
class JsonConverter {

    /**
     * 日志标签.
     */
    private static final String TAG = "JsonConverter";

    /**
     * object toString().
     * @param object 待转换的对象
     * @param <T> 泛型
     * @return 转换为字符串
     * @throws ResourceException 资源错误
     */
    public <T> String toString(T object) throws ResourceException {
        if (object == null) {
            throw ResourceException.createJsonConvertException(
                    null, new IllegalArgumentException("object is null")); //$NON-NLS-1$
        }

        //有可能不需要转换成 json
        if (object instanceof String) {
            // A String is returned unchanged rather than encoded, so "abc" comes back as abc, not
            // as the quoted JSON string "\"abc\"".
            return (String)object;
        }
        try {
            ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();

            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LogHandler.w(TAG, "<T> String toString(T object) JsonProcessingException " + e.getMessage());
            throw ResourceException.createJsonConvertException(null, e);
        }
    }

    /**
     * json转换为对象.
     * @param jsonStr json字符串
     * @param clazz 对象类型
     * @param <T>  对象
     * @return T 实例
     * @throws ResourceException 资源异常
     */
    public <T> T toObject(String jsonStr, Class<T> clazz) throws ResourceException {
        Logger.d(getClass(), "toObject start");
        // Blank input such as "   " is rejected before parsing, so callers get the same exception
        // type as for malformed JSON.
        if (jsonStr == null || jsonStr.trim().length() == 0) {
            throw ResourceException.createJsonConvertException(
                    null, new IllegalArgumentException("json string is empty")); //$NON-NLS-1$
        }

        ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();
        // 忽略未知字段，以便反序列化非严格对应的 JavaBean
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        Logger.d(getClass(), "ObjectMapper created");

        try {
            T tReturnValue;

            // 特殊处理 返回值类型为 IDataItem 的情况
            if (clazz.equals(IDataItem.class)) {
                // IDataItem is an interface, so instead of Jackson the text is parsed with
                // org.json and wrapped. Non-object JSON such as an array makes the JSONObject
                // constructor throw, and the catch below converts that exception.
                tReturnValue = clazz.cast(new DataItemImp(new JSONObject(jsonStr)));
            } else {
                tReturnValue = mapper.readValue(jsonStr, clazz);
            }

            Logger.d(getClass(), "toObject end");
            return tReturnValue;
        } catch (Exception e) {
            LogHandler.w(TAG, "<T> T toObject(String jsonStr, Class<T> clazz) Exception " + e.getMessage());
            // The original text is passed along with the cause, unlike the serialization path,
            // which passes null.
            throw ResourceException.createJsonConvertException(jsonStr, e);
        }

    }
}
