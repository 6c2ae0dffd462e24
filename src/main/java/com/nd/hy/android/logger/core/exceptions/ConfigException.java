/*
 * Thrown by LoggerConfig when a level, class or setter in the properties cannot be used; the
 * cause, when given, carries the underlying failure.
 */
package com.nd.hy.android.logger.core.exceptions;

/**
 * 配置异常
 */
public class ConfigException extends LogException {

    private static final long serialVersionUID = -2411503307146702532L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
