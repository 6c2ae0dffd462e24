/*
 * Gives callers one shared IOrgManager, created on first use by calling a getter on the first
 * constant of an enum found by its class name. getOrgManager uses double-checked locking on a
 * volatile field, so the reflective lookup runs again only while the field is still null.
 */
package com.nd.uc.account;

import com.nd.uc.account.interfaces.IOrgManager;

import java.lang.reflect.Method;

/**
 * OrgManager 入口
 */
public final class OrgManagerHolder {

    private static final String LOOKUP_KEY = "a";

    private static volatile IOrgManager orgManager;

    private OrgManagerHolder() {
    }

    public static IOrgManager getOrgManager() {
        if (null == orgManager) {
            synchronized (OrgManagerHolder.class) {
                if (null == orgManager) {
                    orgManager = (IOrgManager) resolveDependency("getIOrgManager");
                }
            }
        }

        return orgManager;
    }

    /**
     * 通过反射从 NdUcDagger 枚举的第一个实例中取得依赖对象
     */
    private static Object resolveDependency(String name) {
        try {
            Class<?> uc0Class = Class.forName("com.nd.uc.account.internal.di.NdUcDagger");
            Method values = uc0Class.getMethod("values");
            // values() is static, so it is invoked with a null receiver; it returns the enum
            // constants, and index 0 is used, so an empty enum fails here.
            Object uc0Dagger = values.invoke(null);

            Object[] array = (Object[]) uc0Dagger;
            Object dagger = array[0];

            Method getIOrgManager = dagger.getClass().getMethod(name);
            return getIOrgManager.invoke(dagger);
        } catch (Exception e) {
            // Any failure, such as a missing class, a missing method or an empty array, is printed
            // and rethrown as an unchecked IllegalArgumentException.
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }
}
