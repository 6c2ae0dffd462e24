package com.nd.hy.android.commons.time;

/**
 * 时间提供器
 */
public interface TimeProvider {

    /**
     * 获取当前时间（毫秒）
     */
    long getTimeMillis();

}
