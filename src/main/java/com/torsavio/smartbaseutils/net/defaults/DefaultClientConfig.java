package com.torsavio.smartbaseutils.net.defaults;

/**
 * Fixed defaults: the three timeouts and the retry count are 45, and caching and logging are off.
 */
public class DefaultClientConfig extends ClientConfig {

    @Override
    public int getConnectTimeout() {
        return 45;
    }

    @Override
    public int getReadTimeout() {
        return 45;
    }

    @Override
    public int getWriteTimeout() {
        return 45;
    }

    @Override
    public boolean isLogEnabled() {
        return false;
    }

    @Override
    public int getMaxRetries() {
        return 45;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }
}
