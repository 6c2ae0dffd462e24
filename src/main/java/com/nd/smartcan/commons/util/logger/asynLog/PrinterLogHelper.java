/*
 * Holds logging switches as process-wide static state: the background log thread registered by
 * PrinterLoggerStrategyImp, the minimum level, and the console echo flag. refreshBuffer and
 * destroy act on the registered thread and return false when none is set. shouldPrinter and
 * shouldConsoleOutput are checked on each write.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.AsyCycleThread;

/**
 * 日志策略 帮助类
 */
public final class PrinterLogHelper {

    private static AsyCycleThread mAsyCycleThread = null;

    private PrinterLogHelper(){}


    /**
     * 赋值引用
     */
    static void setAsyCycleThread(AsyCycleThread thread) {
        mAsyCycleThread = thread;
    }

    /**
     * 立即刷新缓存区
     *
     * @return 是否存在日志线程
     */
    public static boolean refreshBuffer() {
        if (mAsyCycleThread != null) {
            mAsyCycleThread.refreshBuffer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新缓冲区，并且删除循环打印日志的线程，释放资源
     *
     * @return 是否存在日志线程
     */
    public static boolean destroy() {
        if (mAsyCycleThread != null) {
            // Pending lines are flushed before the thread stops; clearing the reference makes
            // later calls return false.
            mAsyCycleThread.refreshBuffer();
            mAsyCycleThread.destroy();
            mAsyCycleThread = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compared with android.util.Log priorities; the default INFO drops VERBOSE and DEBUG.
     */
    private static int mLevel = Log.INFO;// 日志打印等级

    /**
     * 日志等级，小于0时忽略
     */
    public static void setLogLevel(int level) {
        // Negative values are ignored, and the previous level stays.
        if (level >= 0) {
            mLevel = level;
        }
    }

    /**
     * 日志等级 ： ALL < VERBOSE < TRACE < DEBUG < INFO < WARN < ERROR < ASSERT < FATAL < OFF
     */
    public static void setLogLevel(String level) {
        // OFF uses Integer.MAX_VALUE so no type passes; ALL and any unknown name set 0, which lets
        // every level through. FATAL maps to ASSERT and TRACE to VERBOSE.
        switch (level) {
            case "OFF":
                setLogLevel(Integer.MAX_VALUE);
                break;
            case "FATAL":
                setLogLevel(Log.ASSERT);
                break;
            case "ASSERT":
                setLogLevel(Log.ASSERT);
                break;
            case "ERROR":
                setLogLevel(Log.ERROR);
                break;
            case "WARN":
                setLogLevel(Log.WARN);
                break;
            case "INFO":
                setLogLevel(Log.INFO);
                break;
            case "DEBUG":
                setLogLevel(Log.DEBUG);
                break;
            case "TRACE":
                setLogLevel(Log.VERBOSE);
                break;
            case "VERBOSE":
                setLogLevel(Log.VERBOSE);
                break;
            case "ALL":
                setLogLevel(0);
                break;
            default:
                setLogLevel(0);
        }
    }

    /**
     * 判断日志等级
     */
    public static boolean shouldPrinter(int type) {
        // Example: at level WARN (5), ERROR (6) passes and INFO (4) does not.
        return type >= mLevel;
    }

    /**
     * 是否输出日志
     */
    private static boolean mShouldConsoleOutput = false;

    public static void setShouldConsoleOutput(boolean out) {
        mShouldConsoleOutput = out;
    }

    /**
     * 是否在控制台打印日志
     */
    public static boolean shouldConsoleOutput() {
        return mShouldConsoleOutput;
    }
}
