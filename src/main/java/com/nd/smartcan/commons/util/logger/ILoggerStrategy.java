/*
 * Defines one logging method per level, plus write, which takes the level as an int.
 */
package com.nd.smartcan.commons.util.logger;

/** Where Logger's messages go. */
public interface ILoggerStrategy {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    /**
     * type is an android.util.Log priority, as the implementations pass it to Log.println.
     */
    void write(int type, String tag, String msg);
}
