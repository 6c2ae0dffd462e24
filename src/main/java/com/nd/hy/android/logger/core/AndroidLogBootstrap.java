package com.nd.hy.android.logger.core;

import android.content.Context;

import com.nd.hy.android.logger.core.config.LoggerConfig;
import com.nd.hy.android.logger.core.internal.InternalLogger;
import com.nd.hy.android.logger.core.util.IoUtils2;
import com.nd.hy.android.logger.core.util.LogConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Sets the logger up on Android: the app's directories for file names, then the configuration
 * from the asset "logger.properties" (see LoggerConfig), or logcat only when there is none.
 */
public class AndroidLogBootstrap {
    public static final String CONFIG_ASSET = "logger.properties";

    public void init(Context context) {
        LogConstants.setDirs(context.getFilesDir().getAbsolutePath(), context.getCacheDir().getAbsolutePath());
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_ASSET);
            properties.load(in);
        } catch (IOException e) {
            InternalLogger.warn("No " + CONFIG_ASSET + ", logging to logcat only.");
            properties.setProperty("root", "DEBUG, logcat");
            properties.setProperty("appender.logcat", "com.nd.hy.android.logger.core.appender.impl.LogcatAppender");
            properties.setProperty("appender.logcat.pattern", "%m");
        } finally {
            IoUtils2.closeQuietly(in);
        }
        new LoggerConfig(properties).apply(Logger2.config);
    }
}
