/*
 * Client side of the action mechanism. One enum instance holds the RequestManager given to init.
 * postAction flattens an Action into a Request aimed at ActionExecutor: the action's class goes
 * under "bundle-action", and each declared field value goes under its field name. The request is
 * then passed to the manager along with the callback. init must run before any post, because
 * postRequest uses the stored manager directly.
 */
package com.nd.hy.android.hermes.frame.action;

import android.util.Log;

import com.nd.hy.android.hermes.frame.base.HermesLogger;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;

public enum ActionHandler {

    INSTANCE;

    private RequestManager requestManager;

    public void init(RequestManager requestManager) {

        // A null argument keeps the earlier manager; a later non-null call replaces it.
        if (requestManager != null) {
            this.requestManager = requestManager;
        }
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    /**
     * 提交一个异步任务
     * @param action 要执行的Action
     * @param callback 执行完成后的回调
     * @param <Result> 返回结果类型
     * @return 提交的请求
     */
    public <Result extends Serializable> Request postAction(Action<Result> action, RequestManager.RequestListener callback) {
        // Requests posted this way are cancelable by default.
        return postAction(action, callback, true);
    }


    public <Result extends Serializable> Request postAction(Action<Result> action, RequestManager.RequestListener callback, boolean cancelAble) {

        Request request = new Request(ActionExecutor.class);
        request.setCancelable(cancelAble);
        // Only the class is sent, not the action object. The executor builds a fresh instance and
        // copies the fields back by name.
        request.put("bundle-action", action.getClass());
        Field[] fields = action.getClass().getDeclaredFields();

        // Only fields declared on the action's own class are copied; inherited fields are not.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                putValue(request, field.getName(), field.getType(), field.get(action));
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped, so the executor leaves its default
                // value.
                continue;
            }
        }

        postRequest(request, callback);

        return request;
    }


    public void postRequest(Request request, RequestManager.RequestListener callback) {
        // requestManager stays null until init receives a non-null manager.
        requestManager.execute(request, callback);
    }

    private static void putValue(Request request, String key, Class type, Object value) {

        if (key == null || value == null) {
            // Null values are not stored, so the matching field keeps its constructor default on
            // the executor side.
            return;
        }
        Log.d("ActionHandler", type.toString() + "=" + value.toString());
        // The value arrives boxed from Field.get, and the cast unboxes it. This branch only
        // matches fields declared as primitive int.
        if (type.isAssignableFrom(int.class)) {
            request.put(key, (int) value);
            HermesLogger.D.print("putValue int " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(boolean.class)) {
            request.put(key, (boolean) value);
            HermesLogger.D.print("putValue boolean " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(String.class)) {
            request.put(key, (String) value);
            HermesLogger.D.print("putValue String " + key + "=" + value.toString());
        } else if (Serializable.class.isAssignableFrom(value.getClass())) {
            request.put(key, (Serializable) value);
            HermesLogger.D.print("putValue Serializable " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(Date.class)) {
            request.put(key, ((Date) value).getTime());
            HermesLogger.D.print("putValue Date " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(byte.class)) {
            request.put(key, (byte) value);
            HermesLogger.D.print("putValue Byte " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(float.class)) {
            request.put(key, (float) value);
            HermesLogger.D.print("putValue Float " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(short.class)) {
            request.put(key, (short) value);
            HermesLogger.D.print("putValue Short " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(double.class)) {
            request.put(key, (double) value);
            HermesLogger.D.print("putValue Double " + key + "=" + value.toString());
        } else if (type.isAssignableFrom(long.class)) {
            request.put(key, (long) value);
            HermesLogger.D.print("putValue Long " + key + "=" + value.toString());
        } else if (type.isEnum()) {
            request.put(key, ((Enum) value).ordinal());
            HermesLogger.D.print("putValue Enum " + key + "=" + value.toString());
        }else if (type.isAssignableFrom(char.class)) {
            request.put(key, (char) value);
            HermesLogger.D.print("putValue Character " + key + "=" + value.toString());
        }


    }
}
