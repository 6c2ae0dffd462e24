/*
 * Sets up DBFlow and Logger2 with an application context, then turns each log call into a
 * CacheDataBean holding the singleton's uid, the type, JSON content, a timestamp and JSON device
 * state, written as one JSON debug message through Logger2.
 */
package com.nd.hy.androd.cache.log.core;

import android.content.Context;

import com.nd.hy.androd.cache.log.CacheLogger;
import com.nd.hy.androd.cache.log.model.CacheDataBean;
import com.nd.hy.androd.cache.log.zip.JsonSerializer;
import com.nd.hy.android.logger.core.Logger2;
import com.nd.log.logreport.util.DeviceStateCollector;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

public class LogInitializer {

    /**
     * Set only by init and passed by log to DeviceStateCollector, so log relies on init having run
     * first.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
        FlowManager.init(new FlowConfig.Builder(context).build());
        Logger2.init(context);

    }

    public static void log(int type, Object content) {

        CacheDataBean cacheDataBean = new CacheDataBean();
        cacheDataBean.setUid(CacheLogger.getInstance().getUid());
        cacheDataBean.setLogType(type);
        cacheDataBean.setLogContent(JsonSerializer.toJson(content));
        cacheDataBean.setLogTime(System.currentTimeMillis());
        cacheDataBean.setDeviceStateMessage(JsonSerializer.toJson(DeviceStateCollector.collect(appContext)));

        Logger2.getLogger("").debug(JsonSerializer.toJson(cacheDataBean));

    }

}
