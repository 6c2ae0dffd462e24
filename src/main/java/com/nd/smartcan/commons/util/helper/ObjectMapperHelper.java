/*
 * Forwards ObjectMapper requests to one process-wide IObjectMapperHelper that is stored by
 * setObjectMapperHelper. Until a helper is set, getObjectMapper returns null and buildObjectMapper
 * does nothing, so callers must install the helper before using either method.
 */
package com.nd.smartcan.commons.util.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * ObjectMapper帮助类
 * 修改 objectmapper 特性
 */
public class ObjectMapperHelper {

    /**
     * Shared static delegate that each set call replaces without any locking, so the last caller's
     * helper is the one used.
     */
    private static IObjectMapperHelper mObjectMapperHelper = null;

    private ObjectMapperHelper(){

    }

    /**
     * 设置 ObjectMapperHelper
     * @param helper ObjectMapperHelper
     */
    public static void setObjectMapperHelper(IObjectMapperHelper helper){
        ObjectMapperHelper.mObjectMapperHelper = helper;
    }

    /**
     * 获取 ObjectMapper
     * @return ObjectMapper
     */
    public static ObjectMapper getObjectMapper(){
        if (ObjectMapperHelper.mObjectMapperHelper != null){
            return ObjectMapperHelper.mObjectMapperHelper.getObjectMapper();
        } else {
            return null;
        }
    }

    /**
     * 构造 ObjectMapper
     */
    public static void buildObjectMapper(ObjectMapper objectMapper){
        if (ObjectMapperHelper.mObjectMapperHelper != null){
            ObjectMapperHelper.mObjectMapperHelper.buildObjectMapper(objectMapper);
        }
    }


}
