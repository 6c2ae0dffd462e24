/*
 * Logger that discards every message; LoggerFactory returns it when logging is disabled.
 */
package com.nd.hy.android.logger.core;

public class NullLogger extends Logger2 {

    @Override
    public void log(Level level, Object msg, Throwable throwable) {
    }

}
