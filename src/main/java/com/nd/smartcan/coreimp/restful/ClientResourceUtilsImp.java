/*
 * Builds a form-url-encoded request body from one of three parameter sources, checked in order: a
 * JSON object string, then any object converted to a map by the shared Jackson ObjectMapper, then
 * a ready string map. Non-string values are turned into text before they are added.
 */
package com.nd.smartcan.coreimp.restful;

import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ClientResourceUtilsImp implements IClientResourceUtils{

    private static String TAG = "ClientResourceUtilsImp";

    @Override
    public Map<String, String> turnObjToMap(Object paramObj) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // A null object gives an empty map, so callers can iterate the result without a null
        // check.
        if (paramObj == null) {
            return new HashMap<>();
        }
        // Jackson turns the bean into key-value pairs whose values may still be numbers, booleans
        // or nested maps and lists.
        return ObjectMapperHelper.getObjectMapper().convertValue(paramObj, Map.class);
    }

    @Override
    public TypedOutput getFormTypedOutput(String paramsString, Object paramObj, Map<String, String> param)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // If all three inputs are null, this body is returned with no parameters.
        TypedFormUrlEncoded paramsBody = new TypedFormUrlEncoded();
        if (paramsString != null) {
            boolean hasException = false;
            Map<String, ?> mapForm = null;
            try {
                mapForm = ObjectMapperHelper.getObjectMapper().readValue(paramsString, Map.class);
            } catch (IOException e) {
                hasException = true;
                Logger.w(TAG, "TypedOutput genTypedOutput() IOException " + e.getMessage());
            }
            // A string that Jackson cannot parse is logged and then reported as
            // IllegalArgumentException. A valid one such as {"a":1,"b":true} gives a=1 and b=true.
            if (hasException) {
                throw new IllegalArgumentException("mParamsString 格式不正确");
            }
            for (String key : mapForm.keySet()) {
                paramsBody.addParam(key, toParamValue(mapForm.get(key)));
            }
        } else if (paramObj != null) {
            Map<String, ?> mapForm = turnObjToMap(paramObj);
            for (String key : mapForm.keySet()) {
                paramsBody.addParam(key, toParamValue(mapForm.get(key)));
            }
        } else if (param != null) {
            for (String key : param.keySet()) {
                paramsBody.addParam(key, param.get(key));
            }
        }
        return paramsBody;
    }

    /**
     * A null stays null, and anything else uses String.valueOf, so 5 gives "5".
     */
    private static String toParamValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
