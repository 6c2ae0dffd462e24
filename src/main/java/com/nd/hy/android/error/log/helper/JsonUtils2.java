/*
 * Serializes any object to JSON with one lazily created shared ObjectMapper, and returns null
 * instead of throwing when Jackson fails.
 */
package com.nd.hy.android.error.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils2 {

    static ObjectMapper mapper;

    public static String toJson(Object value){

        if (mapper==null){
            mapper = new ObjectMapper();
        }

        String json=null;
        try {
            json = mapper.writeValueAsString(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }
}
