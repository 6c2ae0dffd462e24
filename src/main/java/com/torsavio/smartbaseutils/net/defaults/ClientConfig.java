package com.torsavio.smartbaseutils.net.defaults;

/**
 * Subclasses supply client timeouts, the retry count and the cache switch.
 */
public abstract class ClientConfig {

    public abstract int getConnectTimeout();

    public abstract int getReadTimeout();

    public abstract int getMaxRetries();

    //缓存策略
    public abstract boolean isCacheEnabled();
}
