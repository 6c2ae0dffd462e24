package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/**
 * 日志工具类
 */
public final class Logger {

    /**
     * 日志标签
     */
    private static final String TAG = "Logger";

    /**
     * 日志记录器
     */
    private static ILoggerStrategy mLogger = new LoggerStrategyDefault();

    /**
     * 设置日志记录器策略
     * @param logger
     */
    public static void setStrategy(ILoggerStrategy logger) {
        // No null check, so passing null makes every later log call throw a NullPointerException.
        // The field is not volatile either, so set it before other threads start logging.
        mLogger = logger;
    }

    /**
     * 获取日志记录器策略
     * @return
     */
    public static ILoggerStrategy getStrategy() {
        return mLogger;
    }

    /**
     * Debug 级别日志记录
     * @param cls
     *            标识日志所属类
     * @param msg
     *            日志内容
     */
    public static void d(Class<? extends Object> cls, String msg) {
        d(getTag(cls), msg);
    }

    /**
     * Error 级别日志记录
     * @param cls
     *            标识日志所属类
     * @param msg
     *            日志内容
     */
    public static void e(Class<? extends Object> cls, String msg) {
        e(getTag(cls), msg);
    }

    /**
     * Info 级别日志记录
     * @param cls
     *            标识日志所属类
     * @param msg
     *            日志内容
     */
    public static void i(Class<? extends Object> cls, String msg) {
        i(getTag(cls), msg);
    }

    /**
     * Verbose 级别日志记录
     * @param cls
     *            标识日志所属类
     * @param msg
     *            日志内容
     */
    public static void v(Class<? extends Object> cls, String msg) {
        v(getTag(cls), msg);
    }

    /**
     * Warning 级别日志记录
     * @param cls
     *            标识日志所属类
     * @param msg
     *            日志内容
     */
    public static void w(Class<? extends Object> cls, String msg) {
        w(getTag(cls), msg);
    }

    /**
     * 日志记录
     * @param cls
     *            标识日志所属类
     * @param level
     *            日志级别
     * @param msg
     *            日志内容
     */
    public static void write(Class<? extends Object> cls, int level, String msg) {
        write(level, getTag(cls), msg);
    }

    /**
     * 获取标识日志所属类的标签
     * @param cls
     *            标识日志所属类
     * @return String 标志日志所属类的标签
     */
    private static String getTag(Class<? extends Object> cls) {
        if (cls == null) {
            Log.w(TAG, "cls is null");
            // A missing class falls back to an empty tag instead of throwing. The warning goes
            // straight to android.util.Log so it is not routed through the strategy.
            return "";
        }
        String name = cls.getName();
        if (name == null) {
            Log.w(TAG, "cls.getName() is null");
            return "";
        }
        // Keeps only the simple name after the last dot, e.g. "a.b.Foo" becomes "Foo". A nested
        // class keeps its '$' suffix, so "a.Outer$Inner" becomes "Outer$Inner". A name with no dot
        // is returned whole, because lastIndexOf gives -1 and +1 makes that 0.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Verbose 级别日志记录
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void v(String tag, String msg) {
        // Null messages are replaced with an empty string so strategies never receive null; the
        // tag is passed on unchecked.
        if (msg == null){
            msg = "";
        }
        mLogger.v(tag, msg);
    }

    /**
     * 日志记录
     * @param level
     *            日志级别
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void write(int level, String tag, String msg) {
        if (msg == null){
            msg = "";
        }
        mLogger.write(level, tag, msg);
    }

    /**
     * Warning 级别日志记录
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void w(String tag, String msg) {
        if (msg == null){
            msg = "";
        }
        mLogger.w(tag, msg);
    }

    /**
     * Error 级别日志记录
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void e(String tag, String msg) {
        if (msg == null){
            msg = "";
        }
        mLogger.e(tag, msg);
    }

    /**
     * Debug 级别日志记录
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void d(String tag, String msg) {
        if (msg == null){
            msg = "";
        }
        mLogger.d(tag, msg);
    }

    /**
     * Info 级别日志记录
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void i(String tag, String msg) {
        if (msg == null){
            msg = "";
        }
        mLogger.i(tag, msg);
    }
}
