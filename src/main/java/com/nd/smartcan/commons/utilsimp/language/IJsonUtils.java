/*
 * Declares JSON conversions between text, maps, lists, POJOs and org.json objects. Most methods
 * report problems as IOException; map2jsonObj uses JSONException, the class-typed json2list may
 * throw any Exception, and map2pojo declares no checked exception.
 */
package com.nd.smartcan.commons.utilsimp.language;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** The JSON conversions behind JsonUtils. */
public interface IJsonUtils {
    String obj2json(Object obj) throws IOException;

    List<?> json2list(String json) throws IOException;

    <T> T json2pojo(String json, Class<T> cls) throws IOException;

    Map<String, Object> json2map(String json) throws IOException;

    <T> Map<String, T> json2map(String json, Class<T> cls) throws IOException;

    <T> String map2jsonStr(Map<String, T> map) throws IOException;

    <T> JSONObject map2jsonObj(Map<String, T> map) throws JSONException;

    <T> List<T> json2list(String data, Class<T> clazz) throws Exception;

    <T> String list2jsonStr(List<T> list) throws IOException;

    <T> T map2pojo(Map map, Class<T> tClass);
}
