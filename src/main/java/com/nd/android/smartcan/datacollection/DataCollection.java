/*
 * Static entry points that record traced events by posting them to one lazily created background
 * handler. Every tracing call first ensures that the handler exists, then hands an EventInfo
 * tagged with a phase label to EventController. The handler buffers events and passes batches to
 * DataCollectionSaveImp. setContext should be called before the first tracing call, because the
 * handler's config is built from whatever context is stored at that moment.
 */
package com.nd.android.smartcan.datacollection;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.nd.android.smartcan.datacollection.help.EventConstant;
import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.AsyCycleHandler;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThreadConfig;

/**
 * 数据收集核心类
 * 用于外部设置事件的收集
 */
public final class DataCollection {

    /**
     * Always an application context, so a static reference does not hold an Activity.
     */
    private static Context mContext;
    private static Handler handler;
    /**
     * Passed to the handler config as its cache size.
     */
    private static int defaultBatchNumber = 60;     // 日志保存个数默认60

    private DataCollection() {

    }

    /**
     * 通过contecx来设置
     *
     * @param con context
     */
    public static void setContext(Context con) {
        // Null is ignored, so the previously stored context stays.
        if (con == null) {
            return;
        }
        if (con instanceof Application) {
            mContext = con;
        } else {
            mContext = con.getApplicationContext();
        }
    }

    /**
     * 方法跟踪记录，用于记录event
     *
     * @param source  来源标识
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    @Deprecated
    public static void methodTracing(Context source, String name, String version, String context) {
        setContext(source);
        methodTracing(name, version, context);
    }

    /**
     * 方法跟踪记录，用于记录event
     *
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    public static void methodTracing(String name, String version, String context) {
        // Without this the handler could still be null, and postEventInfo would silently drop the
        // event.
        initialLoopThread();
        // "middle" marks a single point event, while "begin" and "end" below mark the bounds of a
        // traced span.
        EventController.postEventInfo(handler, new EventInfo(mContext, name, version, "middle", context));
    }

    /**
     * 方法跟踪记录，用于记录事件开始
     *
     * @param source  来源标识
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    @Deprecated
    public static void startMethodTracing(Context source, String name, String version, String context) {
        setContext(source);
        startMethodTracing(name, version, context);
    }

    /**
     * 方法跟踪记录，用于记录事件开始
     *
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    public static void startMethodTracing(String name, String version, String context) {
        initialLoopThread();
        EventController.postEventInfo(handler, new EventInfo(mContext, name, version, "begin", context));
    }

    /**
     * 方法跟踪记录，用于结束统计方法
     *
     * @param source  来源标识
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    @Deprecated
    public static void stopMethodTracing(Context source, String name, String version, String context) {
        setContext(source);
        stopMethodTracing(name, version, context);
    }

    /**
     * 方法跟踪记录，用于结束统计方法
     *
     * @param name    跟踪的方法名
     * @param context 事件信息
     */
    public static void stopMethodTracing(String name, String version, String context) {
        initialLoopThread();
        EventController.postEventInfo(handler, new EventInfo(mContext, name, version, "end", context));
    }

    /**
     * 停止所以方法跟踪
     */
    public static void stopAllMethodTracing() {
        initialLoopThread();
        // Posts a buffer-refresh message instead of an event.
        EventController.postAllStop(handler);
    }

    /**
     * 初始化一个循环线程
     */
    private static void initialLoopThread() {

        // Double-checked so that concurrent first calls create only one thread and handler.
        if (handler == null) {

            synchronized (DataCollection.class) {

                if (handler == null) {

                    // Live and pending posts get separate DataCollectionBuffer instances. The
                    // context is captured here once, so later setContext calls do not change the
                    // config.
                    AsyCycleThreadConfig<EventInfo> config = new AsyCycleThreadConfig.Builder<EventInfo>(mContext)

                            .cacheSize(defaultBatchNumber)
                            .pendingPost(new DataCollectionBuffer())
                            .pendingPostBuff(new DataCollectionBuffer())
                            .dataSave(new DataCollectionSaveImp())
                            .threadName(EventConstant.NAME_DATA_COLLECTION_THREAD)
                            .storageName(EventConstant.NAME_DATA_COLLECTION)
                            .storagePath(EventConstant.NAME_DATA_COLLECTION)
.build();

                    // A dedicated looper thread on which all buffering and saving runs. It is not
                    // quit anywhere in this class.
                    HandlerThread handlerThread = new HandlerThread("SmartcanDataCollection");
                    handlerThread.start();
                    handler = new AsyCycleHandler<EventInfo>(handlerThread.getLooper(), config);
                }

            }

        }

    }

}
