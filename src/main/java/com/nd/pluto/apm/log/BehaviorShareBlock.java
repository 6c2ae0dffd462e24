/*
 * Share block registered under the name "behavior" that buffers recent log lines and returns them
 * as one JSON field.
 */
package com.nd.pluto.apm.log;

import android.support.annotation.NonNull;

import com.nd.apm.bridge.ILoaderShareBlock;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorShareBlock extends ILoaderShareBlock {

    private BoundedQueue<String> logs;

    public BehaviorShareBlock() {
        super("behavior");
    }
    /**
     * 获取存储的日志队列
     */
    public BoundedQueue<String> getLogs()
    {
        // Created on first use, with 50 passed as the queue's bound.
        if (logs == null) {
            logs =  new BoundedQueue<>(50);
        }
        return logs;
    }

    /**
     * 添加日志
     */
    public void addLog(String s) {
        getLogs().offer(s);
    }

    /**
     * 将指定的日志队列拼接起来
     */
    private String joinLogs(BoundedQueue<String> logs) {
        StringBuffer mStringBuffer = new StringBuffer();
        for (String log :logs){
            mStringBuffer.append(log);
            mStringBuffer.append("\n");
        }
        return mStringBuffer.toString();
    }

    @NonNull
    @Override
    public JSONObject getValue(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logcat", joinLogs(getLogs()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
