package com.torsavio.smartbaseutils.net.defaults;

/**
 * Fixed defaults: both timeouts and the retry count are 45, and caching is off.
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
    public int getMaxRetries() {
        return 45;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }
}
