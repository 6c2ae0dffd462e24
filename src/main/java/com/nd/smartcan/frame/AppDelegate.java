/*
 * Runs once at startup to register the framework's implementation objects, set up the app context,
 * optionally load global HTTP and option configs, and prepare networking, data-layer, ORM and
 * business-context storage. The constructors do all setup and record how long it took. Static
 * methods forward send-interceptor registration to the SecurityDelegate singleton, so they work
 * without an instance. release() tears the shared components down again.
 */
package com.nd.smartcan.frame;

import android.app.Application;

import com.nd.android.smartcan.networkimp.JacksonConverterImpFactory;
import com.nd.android.smartcan.networkimp.NetworkClientOkImpFactory;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.DbBizContextStorage;
import com.nd.smartcan.commons.util.exit.ExitManager;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.notify.NotificationChannelManager;
import com.nd.smartcan.commons.utilsimp.helper.MafFileUtilImp;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelperImp;
import com.nd.smartcan.commons.utilsimp.language.JsTempFileManagerImp;
import com.nd.smartcan.commons.utilsimp.language.Json2StdImpFactory;
import com.nd.smartcan.commons.utilsimp.language.JsonUtilsImp;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceOption;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.core.security.SendInterceptor;
import com.nd.smartcan.coreimp.restful.ClientResourceUtilsImp;
import com.nd.smartcan.coreimp.restful.RequestDelegateImplImp;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.orm.OrmHandler;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.DataLayerAdapter;
import com.nd.smartcan.frame.util.GlobalOptions;
import com.nd.smartcan.frameimp.dao.DataRetrieveUtilsImp;
import com.nd.smartcan.frameimp.view.PageDelegateImpFactory;

/**
 * 本代理类是智能云框架开始运行时候运行，负责初始化一些重要组件以及向这些重要组件注册数据
 */
public final class AppDelegate {

    /**
     * 加载代理
     * 该方法在 MafAssembleConfig 配置
     *
     * @param app 继承 Android 的 Application
     */
    public AppDelegate(Application app) {
        // Shorthand for the two-argument form with global config loading switched on.
        this(app, true);
    }

    /**
     * 带加载配置开关的构造函数。
     *
     * @param app                  继承 Android 的 Application
     * @param mustLoadGlobalConfig 是否加载全局配置
     */
    public AppDelegate(Application app, boolean mustLoadGlobalConfig) {

        // This outer timing covers the whole initialzie call, and its result is what gets stored.
        // The timer inside initialzie is only written to the log.
        long initBeginTime = System.currentTimeMillis();
        initialzie(app, mustLoadGlobalConfig);
        long useTime = System.currentTimeMillis() - initBeginTime;
        AppContextUtils.setMafInitMilTime(useTime);
    }

    private void initialzie(Application app, boolean mustLoadGlobalConfig) {

        long initBeginTime = System.currentTimeMillis();
        Logger.i(getClass(), "初始化AppDelegate ------------------begin-----------------------");

        // Runs before every other step, so the implementations are registered before anything
        // below runs. build() throws IllegalArgumentException if any required part is null. The
        // returned config object is not kept; only the registration done during build matters.
        new MafAssembleConfig.Builder()
                .mafFileUtil(new MafFileUtilImp())
                .clientResourceUtils(new ClientResourceUtilsImp())
                .dataRetrieveUtils(new DataRetrieveUtilsImp())
                .jacksonConverterFactory(new JacksonConverterImpFactory())
                .json2StdFactory(new Json2StdImpFactory())
                .jsTempFileManager(new JsTempFileManagerImp())
                .networkClientOkImplFactory(new NetworkClientOkImpFactory())
                .pageDelegateFactory(new PageDelegateImpFactory())
                .requestDelegate(new RequestDelegateImplImp())
                .jsonUtils(new JsonUtilsImp())
                .objectMapperHelper(new ObjectMapperHelperImp())
                .build();
        /*
            初始上下文环境
         */
        AppContextUtils.init(app);

        // With mustLoadGlobalConfig false, both config loads and the DNS converter check are
        // skipped.
        if(mustLoadGlobalConfig) {
            GlobalHttpConfig.loadGlobalConfig();
            /*
                初始化通用选项配置
             */
            GlobalOptions.loadGlobalConfig();

            String enableDnsConverter = GlobalOptions.getConfig("enable_dns_converter");
            // Only a value equal to "true", ignoring case, turns the converter on. For example,
            // "TRUE" enables it, while "yes", "1" or a missing key leave it as it was. Nothing
            // here switches it off.
            if(null != enableDnsConverter && true == enableDnsConverter.equalsIgnoreCase("true")){
                ClientResourceOption.enableNetworkConverter(true);
            }
        }

        // 设置Client默认的UserAgent信息
        ClientResource.setDefaultUserAgent(ClientResourceUtils.getMafUserAgent(app));
        // 设置Client的appName
        ClientResource.setAppName(ClientResourceUtils.getAppName(app));

        /*
            应用数据层初始化
         */
        DataLayerAdapter.init(app);

        // Both calls receive the Application, so ORM and business-context storage are bound to the
        // app-wide context.
        OrmHandler.setAppContext(app);
        BizContextManager.getInstance().setStorage(new DbBizContextStorage(app));

        long useTime = System.currentTimeMillis() - initBeginTime;

        Logger.i(getClass(), "结束初始化，初始化AppDelegate 用{" + useTime + "}毫秒");
    }

    /**
     * 注册数据持久化组件的数据库映射对象
     *
     * @param cls 用于数据持久化的领域对象
     */
    public void registerOrmClass(Class<?> cls) {
        // An instance method, but it forwards to static OrmHandler state, so registrations are
        // shared by every AppDelegate instance.
        OrmHandler.registerOrmClass(cls);
    }

    /**
     * 注册发送前的拦截器
     * 参见 SendInterceptor {@link SendInterceptor}
     *
     * @param interceptName 拦截器名称
     * @param interceptor   拦截器实现，参见 {@link SendInterceptor}
     */
    public static void registerSendInterceptor(String interceptName, SendInterceptor interceptor) {
        // Forwards straight to the SecurityDelegate singleton; how it handles repeated or null
        // names depends on that class.
        SecurityDelegate.getInstance().registerSendInterceptor(interceptName, interceptor);
    }

    /**
     * 按指定名称取消已注册的拦截器
     *
     * @param interceptName 需要取消注册的拦截器名称
     */
    public static void unregisterSendInterceptor(String interceptName) {
        SecurityDelegate.getInstance().unregisterSendInterceptor(interceptName);
    }

    /**
     * 注册拦截器的状态
     *
     * @param interceptName   已注册的拦截器名称
     * @param enableIntercept true:拦截器生效, false:拦截器暂时失效
     */
    public static void registerSendInterceptorStatus(String interceptName, boolean enableIntercept) {
        // Toggles a named interceptor without unregistering it, where false means temporarily
        // inactive.
        SecurityDelegate.getInstance().registerSendInterceptorStatus(interceptName, enableIntercept);
    }

    /**
     * 注销拦截器的状态
     *
     * @param interceptName 已注册的拦截器名称
     */
    public static void unregisterSendInterceptorStatus(String interceptName) {
        SecurityDelegate.getInstance().unregisterSendInterceptorStatus(interceptName);
    }

    /**
     * 释放AppDelegate所有的组件
     * 建议在 Application 中统一管理代理的生命周期
     */
    public void release() {
        // Steps run in a fixed order inside one try block. If one throws, the rest are skipped;
        // for example, an exception from OrmHandler.releaseResource leaves BizContextManager,
        // notification channels and ExitManager uncleared.
        try {
            DataLayerAdapter.release();
            OrmHandler.releaseResource();
            OrmHandler.releaseResourceAll();
            BizContextManager.getInstance().clear();
            NotificationChannelManager.getInstance().deleteAll();
            ExitManager.getInstance().clear();
        } catch (Exception e) {
            // Any Exception is swallowed and logged only as a warning, so callers never see a
            // release failure.
            LogHandler.w("AppDelegate", "退出的时候异常，不影响使用 " + e.getMessage());
        }
    }

}
