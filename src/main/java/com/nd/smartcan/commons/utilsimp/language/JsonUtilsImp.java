/*
 * Converts between JSON text, maps, lists, POJOs and org.json objects with Jackson. Every method
 * asks ObjectMapperHelper for the mapper at call time and delegates to it, so each call uses
 * whatever configuration that helper returns. Jackson's IOException passes through to the caller,
 * except in map2jsonObj.
 */
package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** JSON conversions with the shared Jackson mapper. */
public class JsonUtilsImp implements IJsonUtils {

    /**
     * Called once per conversion and twice in the typed methods, which build a JavaType from the
     * returned mapper's type factory before reading.
     */
    private static ObjectMapper mapper() {
        return ObjectMapperHelper.getObjectMapper();
    }

    @Override
    public String obj2json(Object obj) throws IOException {
        return mapper().writeValueAsString(obj);
    }

    @Override
    public List<?> json2list(String json) throws IOException {
        // With the raw List class Jackson picks element types itself: JSON objects become maps and
        // numbers become boxed primitives, not POJOs.
        return mapper().readValue(json, List.class);
    }

    @Override
    public <T> T json2pojo(String json, Class<T> cls) throws IOException {
        return mapper().readValue(json, cls);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> json2map(String json) throws IOException {
        return mapper().readValue(json, Map.class);
    }

    @Override
    public <T> Map<String, T> json2map(String json, Class<T> cls) throws IOException {
        // The map type binds every value to cls. An input like {"a":{...}} yields a Map whose "a"
        // value is a cls instance, not a nested map.
        JavaType type = mapper().getTypeFactory().constructMapType(Map.class, String.class, cls);
        return mapper().readValue(json, type);
    }

    @Override
    public <T> String map2jsonStr(Map<String, T> map) throws IOException {
        return mapper().writeValueAsString(map);
    }

    @Override
    public <T> JSONObject map2jsonObj(Map<String, T> map) throws JSONException {
        try {
            // Serialises the map to text and parses it again with org.json. A Jackson write
            // failure keeps only its message inside the JSONException.
            return new JSONObject(mapper().writeValueAsString(map));
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public <T> List<T> json2list(String data, Class<T> clazz) throws Exception {
        // The collection type makes Jackson bind each array element to clazz instead of to a map.
        JavaType type = mapper().getTypeFactory().constructCollectionType(List.class, clazz);
        return mapper().readValue(data, type);
    }

    @Override
    public <T> String list2jsonStr(List<T> list) throws IOException {
        return mapper().writeValueAsString(list);
    }

    @Override
    public <T> T map2pojo(Map map, Class<T> tClass) {
        // Jackson's convertValue works in memory and throws IllegalArgumentException, not
        // IOException, when the map does not fit tClass.
        return mapper().convertValue(map, tClass);
    }
}
