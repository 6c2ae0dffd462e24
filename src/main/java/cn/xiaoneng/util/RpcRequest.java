/*
 * Wraps a JSON object of the form {"method": ..., "params": [...]}, either parsed from text or
 * built from a method name and a string array. Only the parsing constructor fills the method and
 * params fields. After the building constructor the getters return null, and only toString shows
 * the content.
 */
package cn.xiaoneng.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: rpc 请求类型
 */

public class RpcRequest {
    private JSONObject json;
    private String method;
    private JSONArray params;

    public RpcRequest(String input) {
        if (input == null || input.length() <= 0) {
            return;
        }
        try {
            // Malformed JSON or a missing "method" or "params" key throws and is caught, so method
            // may be set while params stays null.
            json = new JSONObject(input);
            if (json == null) {
                return;
            }
            method = json.getString("method");
            JSONArray jsonArray = json.getJSONArray("params");
            if (jsonArray == null) {
                return;
            }
            params = jsonArray;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public RpcRequest(String mtd, String[] par) {
        try {
            json = new JSONObject();
            if (json == null) {
                return;
            }
            if (mtd != null && mtd.length() > 0) {
                json.put("method", mtd);
            }
            // A null par array makes Arrays.asList throw; the exception is caught below, and the
            // JSON is left without params.
            json.put("params", new JSONArray(Arrays.asList(par)));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public String getMethod() {
        return method;

    }

    public JSONArray getParams() {
        return params;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
