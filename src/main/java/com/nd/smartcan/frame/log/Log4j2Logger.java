/*
 * ILogger that routes each level to the commons Logger facade. Both trace and debug go to
 * Logger.d, while info, warn and error map one-to-one onto i, w and e.
 */
package com.nd.smartcan.frame.log;

import com.nd.smartcan.commons.util.logger.Logger;

@Deprecated
public class Log4j2Logger implements ILogger {

    // trace 级别以 debug 输出
    @Override
    public void trace(String tag, String message) {
        Logger.d(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Logger.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Logger.i(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Logger.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Logger.e(tag, message);
    }

}
