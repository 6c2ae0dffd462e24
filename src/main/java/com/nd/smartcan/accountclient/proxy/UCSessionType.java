/*
 * Deprecated enum of session kinds, each with an int code, plus a reverse lookup from code to
 * constant. Each constructor registers its constant in a shared SparseArray, and forValue reads
 * from it.
 */
package com.nd.smartcan.accountclient.proxy;

import android.util.SparseArray;

@Deprecated
public enum UCSessionType {
    /**
     * 注册
     */
    REGISTER(0),
    /**
     * 登陆
     */
    LOGIN(1),
    /**
     * 通过Matrix密码重置
     */
    RESET_PASSWORD(2),
    /**
     * 通过原密码重置
     */
    @Deprecated
    RESET_PASSWORD3(3);

    // 由构造方法在枚举常量初始化时调用,故延迟创建
    private static synchronized SparseArray<UCSessionType> getMappings() {
        // The field must stay without an initializer. One would run after the constants are
        // constructed and replace the filled array with an empty one.
        if (mappings == null) {
            mappings = new SparseArray<UCSessionType>();
        }
        return mappings;
    }

    private static SparseArray<UCSessionType> mappings;
    private int intValue;

    private UCSessionType(int intValue) {
        this.intValue = intValue;
        getMappings().put(intValue, this);
    }

    public int getValue() {
        return intValue;
    }

    public static UCSessionType forValue(int value) {
        // SparseArray.get returns null for an unknown code, so forValue(4) gives null.
        return getMappings().get(value);
    }
}
