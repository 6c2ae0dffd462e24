/*
 * Switches the network layer's URL converter on or off, installing the DnsOptimizer singleton when
 * enabled and clearing it when disabled.
 */
package com.nd.smartcan.core.restful;

import com.nd.android.smartcan.network.NetworkOptions;
import com.nd.android.smartcan.network.dns.DnsOptimizer;

/**
 * @brief ClientResource相关的可配置项.
 */
public final class ClientResourceOption {

    /**
     *日志公共标签.
     */
    private static final String TAG = "ClientResourceOption";

    /**
     * 私有构造函数.
     */
    private ClientResourceOption() {

    }

    /**
     * @brief 设置/取消开启基于Cloud Server的网络请求加速功能.
     * @param enable true:开启，false:关闭
     */
    public static void enableNetworkConverter(boolean enable) {
        // Passing null removes any converter set earlier, so disabling needs no stored reference.
        NetworkOptions.setUrlConverter(enable ? DnsOptimizer.getInstance() : null);
    }

}
