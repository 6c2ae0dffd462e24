/*
 * ClientResourceUtils.genTypedOutput delegates to this: turnObjToMap supplies multipart text
 * fields from the parameter object, and getFormTypedOutput builds the whole form body. Its
 * reflection exceptions pass through to genTypedOutput's callers.
 */
package com.nd.smartcan.coreimp.restful;

import com.nd.android.smartcan.network.mime.TypedOutput;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/** The body building behind ClientResourceUtils. */
public interface IClientResourceUtils {
    Map<String, String> turnObjToMap(Object paramObj)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;

    TypedOutput getFormTypedOutput(String paramsString, Object paramObj, Map<String, String> param)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;
}
