/*
 * Wraps Java reflection lookups and calls so that a failure returns null, or Object.class for the
 * generic-type lookups, instead of throwing a checked exception, and most failures are logged as
 * warnings through Logger under the tag "ReflectHelper". A caller usually resolves a class or
 * constructor by name, gets a Method with getMethod, then calls it through invoke. Each step can
 * return null, so callers must check the result before passing it on. The class holds no mutable
 * state.
 */
package com.nd.smartcan.commons.util.language;

import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 反射辅助类
 */
public final class ReflectHelper {
    /** 日志标签 **/
    private static final String TAG = "ReflectHelper";

    /**
     * 根据反射名字获取反射类
     * @param strClassName
     *            反射类的名字
     * @return Class 返回反射类
     */
    public static Class<?> getClass(String strClassName) {
        Class<?> retClass = null;
        try {
            // Only ClassNotFoundException is absorbed here, so a null result means the name did
            // not resolve.
            retClass = Class.forName(strClassName);
        } catch (ClassNotFoundException e) {
            // Concatenating with "" passes the text "null", not a null reference, when the
            // exception has no message.
            Logger.w(TAG, "" + e.getMessage());
        }
        return retClass;
    }

    /**
     * 获取反射类的实例
     * @param cls
     *            获取实例的类
     * @return Object 返回类的实例
     */
    public static Object getClassInstance(Class<?> cls) {
        Object ret = null;

        try {
            // Needs an accessible no-argument constructor; any failure, including a null cls, is
            // caught below and leaves ret null.
            ret = cls.newInstance();
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return ret;
    }

    /**
     * 获取反射类的实例
     *
     * @param cls
     *            获取实例的类
     * @return Object 返回类的实例
     * @deprecated
     */
    @Deprecated
    public static Object getClassIntance(Class<?> cls) {
        return getClassInstance(cls);
    }

    /**
     * 根据反射类的名字获取反射类的实例
     * @param strClassName
     *            反射类的名字
     * @return Object 返回反射类的实例
     */
    public static Object getClassInstance(String strClassName) {
        Object ret = null;

        try {
            Class<?> cls = Class.forName(strClassName);
            // The specific catches below log exactly like the general one, so every failure ends
            // in a null return.
            ret = cls.newInstance();
        } catch (InstantiationException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return ret;
    }

    /**
     * 根据类名获取实例
     *
     * @param strClassName
     *            类名
     * @return Object 类实例
     * @deprecated
     */
    @Deprecated
    public static Object getClassIntance(String strClassName) {
        return getClassInstance(strClassName);
    }

    /**
     * 根据反射类名和参数获取反射构造, 用于获取指定参数的构造函数，然后通过返回的构造函数，调用构造函数实例化对象
     * @param strClassName
     *            反射类的名字
     * @param types
     *            参数
     * @return Constructor<?> 反射构造
     */
    public static Constructor<?> getClassConstruct(String strClassName, Class<?>... types) {
        Constructor<?> retCons = null;

        try {
            Class<?> cls = Class.forName(strClassName);
            // Finds only a public constructor whose parameter types match types exactly; with no
            // types it looks up the no-argument constructor.
            retCons = cls.getConstructor(types);
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return retCons;
    }

    /**
     * 获取指定类的方法
     *
     * @param cls
     *            获取方法的类
     * @param name
     *            获取方法的名字
     * @param types
     *            获取方法的参数列表
     * @return Method 获取的方法的实例
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... types) {
        Method retMethod = null;
        try {
            // Searches public methods, inherited ones included; unlike the other helpers, a
            // failure here returns null without logging.
            retMethod = cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            retMethod = null;
        } catch (RuntimeException e) {
            retMethod = null;
        }
        return retMethod;
    }

    /**
     * 根据反射方法和参数反射调用获取反射结果
     *
     * @param method
     *            反射方法
     * @param obj
     *            反射对象
     * @param args
     *            反射参数
     * @return Object 对反射方法的调用获取的返回值
     */
    public static Object invoke(Method method, Object obj, Object... args) {
        Object ret = null;

        try {
            // obj may be null for a static method; an exception thrown by the target arrives
            // wrapped in InvocationTargetException and is logged, not rethrown, so null here can
            // also mean a void or null-returning method.
            ret = method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (RuntimeException e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return ret;
    }

    /**
     * 获取当前反射方法名
     * @return
     */
    public static String getCurrentMethodName() {
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        // Index 0 is this method itself and index 1 is its caller, so a call from foo() returns
        // "foo".
        return ste[1].getMethodName();
    }

    /**
     * 通过反射, 获得定义 Class 时声明的父类的泛型参数的实例
     * @param clazz
     * @return
     */
    public static Class getSuperClassGenericType(Class clazz) {
        return getSuperClassGenericType(clazz, 0);
    }

    /**
     * 通过反射, 获得定义 Class 时声明的父类的泛型参数的实例.
     * @param clazz
     * @param index
     *          泛型参数的索引位置
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static Class getSuperClassGenericType(Class clazz, int index) throws IndexOutOfBoundsException {

        // A ParameterizedType comes back only when the declaration supplies type arguments, e.g.
        // class A extends Base<String, Integer>: index 0 gives String.class, 1 gives
        // Integer.class, 2 gives Object.class.
        Type genType = clazz.getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

        if (index >= params.length || index < 0) {
            return Object.class;
        }
        // An argument that is a type variable or a parameterized type such as List<String> is not
        // a Class, so Object.class is returned.
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }

        return (Class) params[index];
    }
}
