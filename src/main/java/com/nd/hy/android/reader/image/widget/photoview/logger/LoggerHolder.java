/*
 * Holds one process-wide Logger2, a DefaultLogger created when the class loads.
 */
package com.nd.hy.android.reader.image.widget.photoview.logger;

public final class LoggerHolder {

    private static Logger2 instance = new DefaultLogger();

    public static Logger2 getInstance() {
        return instance;
    }

}
