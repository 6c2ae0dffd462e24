package com.nd.hy.android.logger.core.config;

/**
 * The master switch of the logger: off when the system property "hy.logger.enabled" is "false".
 */
public class LoggerSwitch {

    public boolean isEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("hy.logger.enabled"));
    }
}
