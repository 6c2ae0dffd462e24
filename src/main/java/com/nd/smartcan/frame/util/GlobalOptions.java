/*
 * Reads the optional file into one static Properties that every caller shares. Both methods lock
 * on the class, so a read never sees a half-finished load. Until loadGlobalConfig runs, getConfig
 * returns null for every key, and loading again adds to the earlier entries.
 */
package com.nd.smartcan.frame.util;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.InputStream;
import java.util.Properties;

/** Common options of the framework from the class path file /global_options.properties (optional). */
public final class GlobalOptions {

    private static final Properties sOptions = new Properties();

    private GlobalOptions() {
    }

    public static synchronized void loadGlobalConfig() {
        InputStream in = GlobalOptions.class.getResourceAsStream("/global_options.properties");
        if (in == null) {
            Logger.i(GlobalOptions.class, "global_options.properties not found , ignore");
            return;
        }
        try {
            sOptions.load(in);
        } catch (Exception e) {
            Logger.w(GlobalOptions.class, "global_options.properties " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized String getConfig(String key) {
        // Properties rejects null keys, so null is answered directly.
        return key == null ? null : sOptions.getProperty(key);
    }
}
