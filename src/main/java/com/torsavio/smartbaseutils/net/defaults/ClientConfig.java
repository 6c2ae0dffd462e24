package com.torsavio.smartbaseutils.net.defaults;

/**
 * Subclasses supply client timeouts, the retry count, the cache switch and the log switch.
 */
public abstract class ClientConfig {

    public abstract int getConnectTimeout();

    public abstract int getReadTimeout();

    public abstract int getWriteTimeout();

    public abstract boolean isLogEnabled();

    public abstract int getMaxRetries();

    //缓存策略
    public abstract boolean isCacheEnabled();
}
