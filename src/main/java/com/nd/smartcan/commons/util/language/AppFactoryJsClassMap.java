package com.nd.smartcan.commons.util.language;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 用于 AppFactory Js调用
 * 采用反射将 Js 传入的 Id 调用 java 方法，并获取实例
 */
public class AppFactoryJsClassMap {

    /**
     * LogCat TAG
     */
    private static final String TAG = "AppFactoryJsClassMap";


    /**
     * 根据method 获取相对应的 Object
     * @param context
     *      当前环境
     * @param methodName
     *      方法名
     * @param param
     *      传入的字符串参数, 为空时只传入 context
     * @param instance
     *      实例类
     * @param annotation
     *      方法必须带有的注解
     * @param parameterTypes
     *      传入的参数类型定义
     * @return
     *      方法执行结果
     */
    public static Object invokeMethod(Context context, String methodName, String param, Object instance, Class annotation, Class<?>... parameterTypes){

        // Every precondition failure returns null after a warning, so a null result does not tell
        // whether the method returned null.
        if(context == null){
            Logger.w(TAG, "context is null");
            return null;
        }

        if(instance == null){
            Logger.w(TAG, "instance is null");
            return null;
        }

        if(parameterTypes == null){
            Logger.w(TAG, "paramType is null");
            return null;
        }

        if(TextUtils.isEmpty(methodName)){
            Logger.w(TAG, "methodName is null");
            return null;
        }

        // 获取相对应的 method
        Class<?> cls = instance.getClass();
        Method method = ReflectHelper.getMethod(cls, methodName, parameterTypes);

        // method 为空, 返回为空
        if(method == null){
            Logger.w(TAG, "method is not found");
            return null;
        }

        // 鉴权, 没有对应注解的方法不容许调用
        Annotation methodAnnotation = method.getAnnotation(annotation);
        if(methodAnnotation == null){
            Logger.w(TAG, "annotation is null");
            return null;
        }

        // 执行反射方法获取相关对象
        if(param == null){
            return ReflectHelper.invoke(method, instance, context);
        }
        else{
            return ReflectHelper.invoke(method, instance, context, param);
        }
    }

}
