/*
 * Rebuilds an Action from a Request and runs it. The class stored under "bundle-action" is created
 * through its no-argument constructor, and each declared field whose name is a key in the request
 * is filled by readValue. Then execute() runs, and a non-null result is put under "bundle-result"
 * in the returned Bundle. Exceptions from execute go through handleException, where the static
 * ExceptionHandler may swallow them and leave the bundle without a result. Field encoding matches
 * ActionHandler.putValue.
 */
package com.nd.hy.android.hermes.frame.action;

import android.content.Context;
import android.os.Bundle;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.base.RequestHandler;
import com.nd.hy.android.hermes.frame.exception.HermesException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;

public class ActionExecutor<Task extends Action<Result>, Result extends Serializable> implements RequestHandler {

    /**
     * Shared by every executor; while null, no exception is swallowed.
     */
    private static ExceptionHandler exceptionHandler;

    public static void setExceptionHandler(ExceptionHandler exceptionHandler) {
        ActionExecutor.exceptionHandler = exceptionHandler;
    }

    @Override
    public Bundle handle(Context context, Request request) throws HermesException {

        Bundle bundle = new Bundle();

        // A request without an action class yields an empty Bundle rather than an error.
        if (!request.contains("bundle-action")) {
            return bundle;
        }

        Class<Task> taskClass = (Class<Task>) request.getSerializable("bundle-action");

        if (taskClass == null) {
            return bundle;
        }

        // createAction returns null when instantiation fails, and the caller then gets an empty
        // Bundle.
        Task t = createAction(request, taskClass);

        if (t != null) {
            Result result = null;
            try {
                result = t.execute();
            } catch (Exception e) {
                // handleException may itself throw; a HermesException is rethrown as is, while any
                // other unignored exception is wrapped here.
                if (!handleException(e)) {
                    throw new HermesException(e);
                }
            }

            // Null when execute returned null or the exception was ignored; the "bundle-result"
            // key is then absent.
            if (result != null) {
                bundle.putSerializable("bundle-result", result);
            }
        }

        return bundle;
    }

    private boolean handleException(Exception e) throws HermesException {

        boolean isHandled = false;
        // The ignore check runs first, so the handler can swallow a HermesException too.
        if (exceptionHandler != null && exceptionHandler.shouldIgnore(e)) {
            isHandled = true;
        } else if (e instanceof HermesException) {
            throw (HermesException) e;
        }

        return isHandled;
    }

    private Task createAction(Request request, Class<Task> taskClass) {

        Task t = null;

        try {
            // Needs an accessible no-argument constructor, so a nested Action class must be
            // static. Only fields declared on this class are filled, not inherited ones; if a set
            // fails partway, t keeps the fields set so far.
            t = taskClass.newInstance();
            Field[] fields = taskClass.getDeclaredFields();

            for (Field field : fields) {

                String key = field.getName();
                if (request.contains(key)) {
                    field.setAccessible(true);
                    field.set(t, readValue(request, field.getType(), key));
                }

            }

        } catch (InstantiationException e) {
            ExceptionLogger.log(e, "实例化Action失败，请确认：1. Action具有匿名构造函数；2. Action作为内部类时声明为static.");
        } catch (IllegalAccessException e) {
            ExceptionLogger.log(e, "实例化Action失败，请确认：1. Action具有匿名构造函数；2. Action作为内部类时声明为static.");
        }

        return t;
    }


    private static Object readValue(Request request, Class<?> type, String key) {

        Object object = null;

        // The order of these branches matters. int.class only matches a field declared as
        // primitive int, so an Integer field falls through to the Serializable branch.
        if (type.isAssignableFrom(int.class)) {
            object = request.getInt(key);
        } else if (type.isAssignableFrom(String.class)) {
            object = request.getString(key);
        } else if (type.isAssignableFrom(boolean.class)) {
            object = request.getBoolean(key);
        }else if (type.isAssignableFrom(char.class)) {
            object = request.getChar(key);
        } else if (Serializable.class.isAssignableFrom(type)) {
            object = request.getSerializable(key);
        } else if (type.isAssignableFrom(Date.class)) {
            object = new Date(request.getLong(key));
        } else if (type.isAssignableFrom(byte.class)) {
            // ActionHandler stores a byte as a Serializable Byte, Request.put(byte) as an int.
            object = ((Number) request.getSerializable(key)).byteValue();
        } else if (type.isAssignableFrom(float.class)) {
            object = request.getFloat(key);
        } else if (type.isAssignableFrom(short.class)) {
            object = request.getShort(key);
        } else if (type.isAssignableFrom(double.class)) {
            object = request.getDouble(key);
        } else if (type.isAssignableFrom(long.class)) {
            object = request.getLong(key);
        } else if (type.isEnum()) {
            // enums are stored by ordinal
            Object[] enumValues = type.getEnumConstants();
            // For example, stored ordinal 2 selects the third constant; an index outside the
            // constants throws.
            int index = request.getInt(key);
            object = enumValues[index];
        }

        // A type that matches no branch yields null, and the field is set to null.
        return object;
    }
}
