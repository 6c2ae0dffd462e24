package com.nd.hy.android.error.log;

import com.nd.hy.android.error.log.config.ErrorLogConfig;

/**
 * Lazily created singleton with no locking. Config stays null until the app hands it over with
 * setConfig (read from its JSON form), and callers check for that.
 */
public class ErrorLogManager {
    private static ErrorLogManager instance;
    private ErrorLogConfig config;

    public static ErrorLogManager getInstance() {
        if (instance==null){
            instance = new ErrorLogManager();
        }
        return instance;
    }

    private ErrorLogManager(){
    }

    public ErrorLogConfig getConfig() {
        return config;
    }

    public void setConfig(ErrorLogConfig config) {
        this.config = config;
    }
}
