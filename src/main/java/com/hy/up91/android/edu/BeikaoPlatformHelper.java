/*
 * A process-wide singleton that starts and stops the app's SDKs and background services around one
 * stored Context. init2 must be called first: it stores the context, and start only logs and
 * returns while the context is null. start brings up crash and error reporting, APM, image
 * loading, push and the battery and network monitors, then registers two broadcast receivers.
 * initServices, initAccount and initCourseStudy set up app config, the user session, UC login and
 * the course and download modules. release stops the monitors and receivers that start registered,
 * and releases the VOD SDK.
 */
package com.hy.up91.android.edu;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.gensee.common.GenseeConfig;
import com.gensee.vod.VodSite;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.service.AppUserState;
import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Special;
import com.nd.android.lesson.download.DownloadPaths;
import com.nd.android.lesson.download.GenseeRecordRepositoryHandler;
import com.nd.android.lesson.download.GenseeRecordTaskFactory;
import com.nd.android.exception.ExceptionReporter;
import com.nd.android.exception.ExceptionUploader;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.util.code.Md52;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.error.log.ErrorLogManager;
import com.nd.hy.android.error.log.config.ErrorLogConfig;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.RetrofitActionHandler;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nd.hy.android.hermes.assist.util.UCServerTimeUpdateUitls;
import com.nd.hy.android.hermes.frame.action.ActionExecutor;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.data.json.JsonMapperFactory;
import com.nd.hy.android.platform.course.data.protocol.ApiConfig;
import com.nd.hy.android.platform.course.view.CourseStudyInitializer;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.log.logreport.monitor.BatteryMonitor;
import com.nd.log.logreport.monitor.NetworkMonitor;
import com.nd.pluto.apm.PlutoApm;
import com.nd.sdp.android.account.component.AucConfig;
import com.nd.sdp.android.account.component.LoginHelper;
import com.nd.sdp.android.account.component.LoginType;
import com.nd.sdp.android.im.push.PushConfig;
import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.smartcan.frame.AppDelegate;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.client.Client;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BeikaoPlatformHelper {

        /**
         * Created lazily by getInstance and shared for the rest of the process.
         */
        private static BeikaoPlatformHelper instance;

        /**
         * Created at most once by initAccount, and only when the context is an Application; while
         * it is non-null, later initAccount calls return at once.
         */
        protected AppDelegate delegate;

        public static BeikaoPlatformHelper getInstance() {
                if (instance == null) {
                        instance = new BeikaoPlatformHelper();
                }
                return instance;
        }

        /**
         * Set by init2; every SDK init, receiver registration and unregistration here uses it.
         */
        private Context context;

        private String tag = "BeikaoPlatformComponenttHelper";

        /**
         * Private so that getInstance is the only way to obtain the helper.
         */
        private BeikaoPlatformHelper() {

        }

        /**
         * Besides keeping the context, it hands it to AppContextHolder and AppContextUtils; start,
         * restoreCourseCache and setupCourseView later read it back through
         * AppContextHolder.get().
         */
        public void init2(Context context) {

                this.context = context;
                AppContextHolder.set(this.context);

                AppContextUtils.init(this.context);
        }

        public void start() {

                if (this.context == null) {
                        Log.d(this.tag, " not init");
                        return;
                }
                initCloudAtlas();
                ExceptionReporter.init(context, false);
                // stored exceptions go up on the pool the exception job service uploads on too
                ExceptionUploader.initialize(MafThreadManager.instance()::submit);
                PlutoApm.init(context);
                // The theme is applied to the context held by AppContextHolder, which init2 set.
                AppContextHolder.get().setTheme(com.nd.hy.android.hermes.assist.R.style.Theme_App_Days);
                //初始化图片加载组件
                ImageLoaderHelper.init(context);
                //设置异常和错误信息处理器
                ActionExecutor.setExceptionHandler(new RetrofitActionHandler());
                initErrorLog();
                initPush();
                BatteryMonitor.getInstance().start(this.context);
                NetworkMonitor.getInstance().start(this.context);

                // Registering stores both receivers in fields, and release unregisters them
                // through those fields.
                registerNetworkReceiver();

                registerStorageReceiver();
        }

        /**
         * ErrorLogConfig is read from its JSON form only (uploadUrl, uploadStrategy, clientId); the
         * upload goes to the app's log host, every error at once (strategy 0).
         */
        private void initErrorLog() {
                // convertValue maps these keys onto ErrorLogConfig properties by name, so a key
                // must match a property name for its value to be used.
                Map<String, Object> json = new HashMap<>();
                json.put("uploadUrl", AppConfig.logHost + "/v1/errorlog/upload");
                json.put("uploadStrategy", 0);
                // The numeric app id is sent as a string.
                json.put("clientId", String.valueOf(AppConfig.appId));
                ErrorLogManager.getInstance().setConfig(new ObjectMapper().convertValue(json, ErrorLogConfig.class));
        }

        /**
         * The push SDK with the app's config; the xPush channel's host and port are those of the
         * push server address.
         */
        private void initPush() {
                // Android's Uri.getPort returns -1 when the push URL carries no explicit port, and
                // that -1 is passed on as the xPush port.
                Uri push = Uri.parse(AppConfig.pushUrl);
                SdpPushCompatSDK.start(context, PushConfig.newPushConfig().appid(String.valueOf(AppConfig.appId))
                        .appKey(AppConfig.appKey).pushServer(AppConfig.pushUrl).xPushIP(push.getHost())
                        .xPushPort(push.getPort()).defaultPushIcon(context.getApplicationInfo().icon).build());
        }

        private void initCloudAtlas() {
                CloudAtlas.isEnabled();
                // Crash reporting is switched on before CloudAtlas.init is called.
                CloudAtlas.enableCrashReport();
                CloudAtlas.init(context, false);
                CloudAtlas.setDebugMode(true);
        }

        /**
         * Run after init2, since AuthProvider and VodSite are given the stored context.
         */
        public void initServices() {

                // Runs first because the next steps read AppConfig fields, starting with
                // isSpecialMode.
                AppConfig.init();

                // Must be set before restoreCourseCache, which builds its cache key from
                // getUserState().getUserId().
                AssistModule.INSTANCE.setUserState(new AppUserState());

                if (AppConfig.isSpecialMode)
                        restoreCourseCache();

                AuthProvider.INSTANCE.init(this.context);

                // 初始化录播SDK
                if (AssistSession.getInstance().isEnded()) {
                        return;
                }

                VodSite.init(this.context, null);

                // A global flag of the Gensee SDK, set after VodSite.init.
                GenseeConfig.isNeedChatMsg = true;

        }

        /**
         * Selects the UC environment and initialises UC login with the app's id, type, token, SDK
         * directory and demo flag.
         */
        public void initAccount(UCEnv env) {
                if (delegate != null) {
                        return;
                }

                if (this.context instanceof Application) {
                        delegate = new AppDelegate((Application) this.context, false);
                }

                // The UC manager is initialised with default configuration before its environment
                // is set below.
                UCManager.getInstance().init(UCManagerConfiguration.createDefault());

                // PreProduct selects PreProduct; Product and every other value select Product.
                switch (env) {
                case PreProduct:
                        UCManager.getInstance().setEnv(UCEnv.PreProduct);
                        break;
                case Product:
                        UCManager.getInstance().setEnv(UCEnv.Product);
                        break;
                default:
                        UCManager.getInstance().setEnv(UCEnv.Product);
                        break;
                }

                //获取服务器的uc更新时间
                UCServerTimeUpdateUitls.updateUCServerTime();
                // Login goes through UC, so an AucConfig with the app id, client type and current
                // access token is passed; the last AucConfig argument is null.
                LoginHelper.getInstance().init(
                        // Context
                        this.context,
                        // 指定使用UC登录
                        LoginType.UC,
                        // UC登录需要指定AucConfig参数
                        new AucConfig(
                                // 业务ID
                                String.valueOf(AppConfig.appId),
                                // 客户端类型
                                AppConfig.appType,
                                AppConfig.getAccessToken(),
                                null),
                        AppConfig.sdkDir,
                        // 是否是Demo模式
                        AppConfig.isDemoMode
                );
        }

        /**
         * All course setup happens in setupCourseView.
         */
        public void initCourseStudy() {
                setupCourseView();
        }

        /**
         * Everything inside the try stops at the first IllegalArgumentException, which
         * unregisterReceiver throws for a receiver that is not registered; for example, if the
         * network receiver throws, the storage receiver is not unregistered. VodSite.release runs
         * in either case.
         */
        public void release() {
                try {
                        BatteryMonitor.getInstance().stop(this.context);
                        NetworkMonitor.getInstance().stop(this.context);
                        this.context.unregisterReceiver(networkReceiver);
                        this.context.unregisterReceiver(storageReceiver);
                } catch (IllegalArgumentException e) {
                        Log.d(this.tag, "Aboat netState and sdcart Recceive not registered");
                }

                VodSite.release();
        }

        /**
         * Does nothing once the session has ended; otherwise it configures the course module's
         * network layer and then its downloads.
         */
        private void setupCourseView() {
                if (AssistSession.getInstance().isEnded()) {
                        return;
                }

                // The course module makes its requests with this client, JSON mapper, interceptor
                // and base URL.
                ApiConfig apiConfig = new ApiConfig() {

                        @Override
                        public Client getClient() {
                                // Course requests share the logging HTTP client of AssistNetwork.
                                return AssistNetwork.getInstance().getLogClient();
                        }

                        @Override
                        public ObjectMapper getObjectMapper() {
                                // A new mapper is built on each call; camelCase properties map to
                                // snake_case JSON, e.g. packageId is read and written as
                                // package_id.
                                ObjectMapper jsonMapper = JsonMapperFactory.create();
                                jsonMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
                                return jsonMapper;
                        }

                        @Override
                        public RequestInterceptor getRequestInterceptor() {
                                // Adds nothing to outgoing requests.
                                return new RequestInterceptor() {

                                        @Override
                                        public void intercept(RequestFacade request) {
                                        }
                                };
                        }

                        @NonNull
                        @Override
                        public String getBaseUrl() {
                                // The base URL is AppConfig.imageDir; when it is empty a value is
                                // written back into AppConfig before returning, so later readers
                                // of imageDir see the same value.
                                if (TextUtils.isEmpty(AppConfig.imageDir)) {
                                        if (AppConfig.isDemoMode) {
                                                AppConfig.imageDir = "";
                                        } else {
                                                AppConfig.imageDir = "";
                                        }
                                }

                                return AppConfig.imageDir;
                        }
                };

                // initialize takes the ApiConfig first; initDownloads is then called with the
                // context held by AppContextHolder.
                CourseStudyInitializer.initialize(this.context, apiConfig);

                CourseStudyInitializer.initDownloads(AppContextHolder.get());

                // Video downloads are handled by the Gensee record handler, and new download tasks
                // come from the Gensee factory, keyed by an MD5 hash of the package name.
                DownloadManager.getInstance().registerServiceListener(ResourceType.VIDEO.name(), new GenseeRecordRepositoryHandler());
                DownloadManager.getInstance().setServiceCallback(new GenseeRecordTaskFactory(true,
                    Md52.hash(this.context.getPackageName())));
        }

        /**
         * Only called in special mode. When no special is selected, the study record cache is
         * cleared; then the special cached for this user, if any, becomes the current one.
         */
        private void restoreCourseCache() {
                if (SpecialRecord.INSTANCE.getCurrentSpecial() == null) {
                        Log.d("999", "clean course cache");
                        UserStudyRecord.clearCache();
                }
                // 从缓存中取默认课包
                String key = "COURSE_SPECIAL_" + AssistModule.INSTANCE.getUserState().getUserId();
                ObjectCache<String, Special> packageCache = new ObjectCache<String, Special>(AppContextHolder.get(), "COURSE_SPECIAL_",
                        Special.class);
                Special specialObj = packageCache.get(key);
                // A cached special is restored only when its package id is non-zero and its title
                // is non-null; otherwise the current special is left unchanged.
                if (specialObj != null && specialObj.getPackageId() != 0) {
                        if (specialObj.getTitle() != null) {
                                SpecialRecord.INSTANCE.setCurrentSpecial(new SimpleSpecial(
                                        specialObj.getPackageId(), specialObj.getTitle()));
                        }
                }
        }

        /**
         * Set by registerStorageReceiver and unregistered in release.
         */
        private StorageReceiver storageReceiver;

        /**
         * Set by registerNetworkReceiver and unregistered in release.
         */
        private ConnectivityReceiver networkReceiver;

        private void registerStorageReceiver() {
                storageReceiver = new StorageReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                // Media mount broadcasts carry a file: data URI, so without this scheme the filter
                // would not match them.
                filter.addDataScheme("file");
                this.context.registerReceiver(storageReceiver, filter);
        }

        private void registerNetworkReceiver() {
                this.networkReceiver = new ConnectivityReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                this.context.registerReceiver(this.networkReceiver, filter);
        }

        private class StorageReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // On unmount the removed volume's path is passed to
                        // DownloadPaths.resolveDownloadDir; on mount null is passed instead.
                        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                                String path = intent.getData().getPath();
                                DownloadPaths.resolveDownloadDir(context, path);
                        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                                DownloadPaths.resolveDownloadDir(context, null);
                        }
                }
        }

        /**
         * True once unfinished downloads have been resumed on the current Wi-Fi connection; any
         * broadcast received while not on Wi-Fi resets it.
         */
        private boolean wifiSynced;

        private class ConnectivityReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        // 切换到 wifi 时恢复未完成的下载任务
                        if (CommonUtils.isWifi(context) && !wifiSynced) {
                                // Set before the asynchronous work starts, so a broadcast arriving
                                // during the query does not start a second resume.
                                wifiSynced = true;
                                // defer runs the database query only at subscription, on the io
                                // scheduler; the id list is then delivered on the main thread.
                                Observable.defer(new Func0<Observable<List<Long>>>() {
                                        @Override
                                        public Observable<List<Long>> call() {
                                                return loadIds();
                                        }

                                        public Observable<List<Long>> loadIds() {
                                                // Ids of download tasks that did not finish.
                                                List<Long> list = com.nd.android.lesson.support.DownloadDbHelper.getUnfinishedTaskIds();
                                                return Observable.just(list);
                                        }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<Long>>() {
                                            @Override
                                            public void call(List<Long> longs) {
                                                    addDownloads(longs);
                                            }

                                            public void addDownloads(
                                                List<Long> longs) {
                                                    // The whole id list is resumed in one call.
                                                    DownloadManager.getInstance().resumeTasks(longs);
                                            }
                                    }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                    // Errors from the query or the resume are sent to
                                                    // this action.
                                                    handleError(throwable);
                                            }

                                            public void handleError(
                                                Throwable throwable) {

                                            }
                                    });
                        } else {
                                // Any broadcast received while not on Wi-Fi allows the next Wi-Fi
                                // broadcast to resume downloads again.
                                wifiSynced = false;
                        }
                }
        }
}
