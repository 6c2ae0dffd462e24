package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 描述：log handler
 *
 */
public final class LogHandler {

    /**
     * 外部设置的日志实现，为空时使用默认 Logger
     */
    private static ILog mILog;

    /**
     * 构造函数.
     */
    private LogHandler() {
    }

    /**
     * restful log
     * @param ilog ILog
     */
    public static void setIlog(ILog ilog) {
        // Passing null goes back to the default Logger. The field is not volatile, so other
        // threads may not see a change at once.
        LogHandler.mILog = ilog;
    }

    /**
     * 错误日志.
     * @param tag tag
     * @param msg msg
     */
    public static void e(String tag, String msg) {

        if (null != mILog) {
            mILog.e(tag, msg);
        }  else {
            Logger.e(tag, msg);
        }

    }

    /**
     * 警告日志.
     * @param tag tag
     * @param msg msg
     */
    public static void w(String tag, String msg) {

        if (null != mILog) {
            mILog.w(tag, msg);
        } else {
            Logger.w(tag, msg);
        }

    }

    /**
     * 调试日志.
     * @param tag tag
     * @param msg msg
     */
    public static void d(String tag, String msg) {

        if (null != mILog) {
            mILog.d(tag, msg);
        } else {
            Logger.d(tag, msg);
        }

    }

    /**
     * 信息日志
     * @param tag tag
     * @param msg msg
     */
    public static void i(String tag, String msg) {

        if (null != mILog) {
            mILog.i(tag, msg);
        } else {
            Logger.i(tag, msg);
        }
    }
}
