/*
 * Forwards a named call to BridgeManager.invoke and returns its result, or null.
 */
package com.nd.hy.android.commons.bridge;

/**
 * 调用其他模块经 BridgeManager 登记的方法
 */
public final class BridgeHelper {

    private BridgeHelper() {
    }

    public static Object invoke(String name, Object... args) {
        return BridgeManager.invoke(name, args);
    }
}
