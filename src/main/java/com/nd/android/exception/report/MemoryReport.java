/*
 * Uploads one exception held in memory rather than stored rows. The constructor keeps its fields,
 * and queryContent turns them into a one-element JSON array, ignoring the row and size limits.
 * Nothing is stored, so both hooks do nothing, and each upload of the same object sends the same
 * entry again.
 */
package com.nd.android.exception.report;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryReport extends AbsReport {

    String level;
    String logger;
    String message; // 异常内容
    String errorCode;

    String errorStack;
    String traceId;
    Map<String, Object> extras;

    public MemoryReport(Context context, String baseUrl, UploadCallback callback,
                        String level,String logger,String message,String errorCode,
                        String errorStack,String traceId,
                        Map<String,Object> extras) {
        super(context, baseUrl, callback);
        this.level = level;
        this.logger = logger;
        this.message = message;
        this.errorCode = errorCode;
        this.errorStack = errorStack;
        this.traceId = traceId;
        this.extras = extras;
    }

    @Override
    protected String queryContent(Context context, int sqlLimit,int maxKbytes) {

        String value = null;
        if(context == null){
            Log.e(tag, "context 为空，无法从数据库中获取数据");
            return value;
        }
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", System.currentTimeMillis());
            object.put("level", level);
            object.put("logger", logger);
            object.put("message", message);
            object.put("error_code", this.errorCode);
            object.put("error_stack", errorStack);
            object.put("trace_id", traceId);
            // 处理额外的数据
            if(extras != null){
                object.put("extras", toJson(extras));
            }else{
                object.put("extras", null);
            }
        } catch (JSONException e) {
            // A failed put only prints its trace; the object is still added with the fields set
            // before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        array.put(object);
        value = array.toString();
        return value;
    }

    @Override
    protected void onUploadSuccess() throws Throwable {
       // do nothing
    }

    @Override
    protected void onUploadFailure() {
        //do nothing
    }
}
