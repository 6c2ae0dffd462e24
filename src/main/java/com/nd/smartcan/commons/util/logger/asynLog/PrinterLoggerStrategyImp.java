/*
 * Logger strategy that checks each message against PrinterLogHelper's level and can echo it to the
 * console. It then hands a formatted line to a background AsyCycleThread for file storage. The
 * constructor builds that thread with a LogBuffer for each pending buffer and a LogSaveImp for
 * saving, then registers it with PrinterLogHelper. Flushing and shutdown can then be driven
 * statically from there.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.ILoggerStrategy;
import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThread;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThreadConfig;

/**
 * 默认的打印器
 */
public final class PrinterLoggerStrategyImp implements ILoggerStrategy {

    /*******************************循环日志打印功能*******************************/
    private AsyCycleThread mAsyCycleThread = null;
    private String mPackageName; // 包名


    /**
     * 构造函数
     *
     * @param storageDir     存储路劲
     */
    public PrinterLoggerStrategyImp(Context context, String storageDir) throws IllegalArgumentException {

        // Settings: cache 20480, a ring of 10 files, each capped at 2097152.
        AsyCycleThreadConfig config = new AsyCycleThreadConfig.Builder<>(context)
                .cacheSize(20480) // 默认缓冲区大小
                .storagePath(storageDir)
                .singleStorageNumber(10)
                .singleStorageSize(2097152)
                .pendingPost(new LogBuffer()) // 因为缓存区是字符串的，所以此处可以相同
                .pendingPostBuff(new LogBuffer())
                .dataSave(new LogSaveImp())
                .storageName(AsyCycleConstant.NAME_DEFAULT_LOG_FILE)
                .threadName(AsyCycleConstant.NAME_LOG_PRINT_THREAD)
                .build();

        mPackageName = context.getPackageName();
        mAsyCycleThread = new AsyCycleThread<>(config);
        // Creating another instance replaces the thread that PrinterLogHelper holds.
        PrinterLogHelper.setAsyCycleThread(mAsyCycleThread); // 交给帮助类处理
    }

    @Override
    public void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    @Override
    public void write(int type, String tag, String msg) {
        // The level filter covers console and file output alike; the console echo is additionally
        // gated by its own flag.
        if (PrinterLogHelper.shouldPrinter(type)) {
            if (PrinterLogHelper.shouldConsoleOutput()) {
                Log.println(type, tag, msg);
            }
            // 循环打印日志
            if (mAsyCycleThread != null) {
                // The line keeps its raw milliseconds prefix here; LogBuffer turns it into a date
                // when the line is appended.
                String log = LogUtil.getFormatLog(mPackageName, type, tag, msg);
                mAsyCycleThread.sentMessage(log);
            }
        }
    }

}
