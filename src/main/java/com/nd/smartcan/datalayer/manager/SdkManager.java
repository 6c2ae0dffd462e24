/*
 * Holds process-wide state: the Application, a name-to-Sdk map, the data source factory and the
 * config reader, all reached through the lazily created sharedManager singleton. setApp installs
 * the Application and also schedules a one-off background purge of expired temporary cache.
 * DataSourceFactory falls back to a default DataSourceFactory when none was set. getApp and
 * getConfigReader return null until their setters run.
 */
package com.nd.smartcan.datalayer.manager;

import android.app.Application;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceFactory;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.interfaces.IConfigReader;
import com.nd.smartcan.datalayer.interfaces.IDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk管理器,保存全局上下文、配置读取器、数据源加载器,以及当前已实例化的sdk
 *
 */
public class SdkManager {
    private static SdkManager mManager = null;

    private Application mApp; //全局上下文
    private Map<String, Sdk> mSdkMapping = new HashMap<String, Sdk>(); //SDK映射
    private IDataSourceFactory mDsFactory; //数据源加载器
    private IConfigReader mConfigReader;

    private SdkManager () {}

    /**
     * 获取共享管理器
     */
    public static SdkManager sharedManager () {
        if (mManager == null) {
            synchronized (SdkManager.class) {
                if (mManager == null) {
                    mManager = new SdkManager();
                }
            }
        }
        return mManager;
    }

    /**
     * 初始化化操作
     */
    private void init () {
        // Runs off the calling thread: it waits 6000 ms, then asks CacheProxyDb to delete all
        // expired temporary cache. Each setApp call starts one more such thread.
        new Thread(){
            @Override
            public void run () {
                Logger.i(this.getClass(), "start to delete expire cache " + "延迟6s执行");
                try {
                    // An interrupt only ends the wait early; the purge still runs afterwards.
                    sleep(6000);
                } catch (InterruptedException e) {
                    //nothing
                }
                Logger.i(this.getClass(), "begin to delete expire cache");
                CacheProxyDb.instance().deleteAllExpiredTempCache();  //删除过期的临时缓存
                Logger.i(this.getClass(), "delete expire cache end");
            }
        }.start();
    }

    /**
     * 设置全局上下文
     *
     * @param app 全局上下文
     */
    public void setApp (Application app) {
        this.mApp = app;
        // init runs after the Application is stored, so the delayed purge starts only once an
        // Application has been given.
        this.init();
    }

    /**
     * 获取全局上下文
     */
    public Application getApp () {
        return mApp;
    }

    /**
     * 以名称为标识，保存SDK实例
     *
     * @param name 实例名称
     * @param sdk  实例
     */
    public synchronized void addSdk (String name, Sdk sdk) {
        // Locks on this manager. A second sdk added under the same name replaces the first, and
        // getSdk returns null for a name that was never added.
        mSdkMapping.put(name, sdk);
    }

    /**
     * 获得SDK
     *
     * @param name 实例化的SDK名称
     */
    public Sdk getSdk (String name) {
        return mSdkMapping.get(name);
    }

    /**
     * 设置数据源加载器
     *
     * @param dsFactory 数据源加载器
     */
    public void setDataSourceFactory (IDataSourceFactory dsFactory) {
        this.mDsFactory = dsFactory;
    }

    /**
     * 获得数据源加载器
     */
    public IDataSourceFactory DataSourceFactory () {
        // When no factory was set, a default one is created lazily under the class lock. A later
        // setDataSourceFactory call still replaces it.
        if (mDsFactory == null) { //未设置数据源加载器,则创建默认工厂
            synchronized (SdkManager.class) {
                if (mDsFactory == null) {
                    mDsFactory = new DataSourceFactory();
                }
            }
        }
        return mDsFactory;
    }

    /**
     * 设置配置文件对象
     *
     * @param configReader 配置文件接口
     */
    public void setConfigReader (IConfigReader configReader) {
        this.mConfigReader = configReader;
    }

    /**
     * 获得配置文件对象
     */
    public IConfigReader getConfigReader () {
        // Returns null until setConfigReader has been called.
        return this.mConfigReader;
    }
}
