/*
 * Static entry point that configures APM, starts its loaders and ties uploads to activity
 * lifecycle events. Callers set the user id or mobile-sync flag through a shared config builder.
 * init builds the config, creates the bridge and hands message 1 and MainHandler to the current
 * syncer. When MainHandler receives that message, it installs the LoaderManager2 carried in the
 * message and calls startWatching. startWatching starts the loaders, registers an ActivityWatcher
 * whose upload callback queries server state, applies the disabled types and syncs the loaders,
 * and then switches from the fallback syncer to the default one.
 */
package com.nd.pluto.apm;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.Strategy;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.pluto.apm.lifecycle.ActivityWatcher;
import com.nd.pluto.apm.sync.DefaultSyncer;
import com.nd.pluto.apm.sync.FallbackSyncer;
import com.nd.pluto.apm.sync.StateSyncer;
import com.nd.pluto.apm.net.resp.QueryStateResp;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PlutoApm {

    /**
     * Null until init sets a FallbackSyncer; startWatching later replaces it with defaultSyncer.
     * syncConfig does nothing while it is null.
     */
    private static StateSyncer currentSyncer;
    private static StateSyncer defaultSyncer = new DefaultSyncer();
    private static StateSyncer fallbackSyncer = new FallbackSyncer();

    private static LoaderManager2 manager;
    private static MainHandler mainHandler;
    private static ActivityWatcher lifecycleWatcher;

    private static PlutoApmLoaderBridge bridge;

    private static Application app;


    /**
     * Shared builder, so values set by start or startWithFlag before init are kept and included
     * when init builds the config.
     */
    static PlutoApmConfig.PlutoApmConfigBuilder configBuilder;
    static PlutoApmConfig config;

///////////////////////////////////////   API start   /////////////////////////////////////

    /**
     * @param uid current user id
     */
    public static void start(@NonNull String uid) {
        // When this is called before init, the uid is only stored in the builder, because
        // syncConfig skips while currentSyncer is null.
        ensureConfig();
        configBuilder.setUid(uid);
        config = configBuilder.build();
        syncConfig();
    }

    /**
     * Sets the user id the reports carry; the same as start(uid).
     */
    public static void setUserId(@NonNull String uid) {
        start(uid);
    }

    public static void startWithFlag(boolean status) {
        ensureConfig();
        configBuilder.setMobileSync(status);
        config = configBuilder.build();
        syncConfig();
    }

    /**
     * @param context current context
     */
    public static void init(@NonNull Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 如果版本过低，则不处理
            ApmLogger.logError("Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH");
            return;
        }

        if (context == null) {
            ApmLogger.logVerbose("PlutoApm start -> context is null...");
            return;
        }
        // The application context is cast to Application, which startWatching later uses to
        // register lifecycle callbacks.
        PlutoApm.app = (Application) context.getApplicationContext();

        // Only the first init installs a fallback syncer; after startWatching has switched to the
        // default syncer, a later init keeps it.
        if (currentSyncer == null) {
            currentSyncer = new FallbackSyncer();
        }

        // merge params
        ensureConfig();
        config = configBuilder.build();
        // The bridge is created once, with the first built config. Later configs reach it only
        // through updatePlutoApmConfig after a successful sync.
        if (bridge == null) {
            bridge = new PlutoApmLoaderBridge(config);
        }
        // 1 is the message what that MainHandler answers by starting to watch
        if (Looper.getMainLooper() == Looper.myLooper()) {
            currentSyncer.createThread(1, getMainHandler()).start();
        } else {
            currentSyncer.notifyHandler(1, getMainHandler());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void startWatching(@NonNull Context context) {
        // load loaders
        getManager().startLoaders(context, bridge);
        // The watcher is registered only once; later calls only start loaders again and switch
        // syncers.
        if (lifecycleWatcher == null) {
            lifecycleWatcher = new ActivityWatcher(PlutoApm.app, bridge, new ActivityWatcher.UploadListener() {
                // currentSyncer is read each time an upload fires, not when the watcher is built.
                // The state query runs on the multi scheduler and its result is handled on the
                // main thread. There the disabled types are applied before syncing, so the sync
                // sees the loader states as that list leaves them.
                @Override
                public void upload(final Context context, final PlutoApmLoaderBridge bridge, final Strategy strategy) {
                    // sync loaders
                    currentSyncer.checkSystem(context, config)
                            .subscribeOn(SchedulerHolder.getMultiScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<QueryStateResp>() {

                                @Override
                                public void call(QueryStateResp t) {
                                    LoaderManager2 manager2 = getManager();
                                    manager2.updateDisabledList(context, bridge ,t.getData().getTypes());
                                    manager2.syncLoaders(context, bridge, strategy);
                                }

                            }, new Action1<Throwable>() {

                                @Override
                                public void call(Throwable t) {
                                    // A failed state query is only logged; loader states stay
                                    // unchanged.
                                    ApmLogger.logError("onUpload" + (t != null ? t.getMessage() : ""));
                                }

                            });
                }
            });
            PlutoApm.app.registerActivityLifecycleCallbacks(lifecycleWatcher);
        }
        // From here on, syncConfig and uploads go through the default syncer.
        currentSyncer = defaultSyncer;
    }
/////////////////////////////////////// API end /////////////////////////////////////

    private static void setManager(LoaderManager2 manager) {
        PlutoApm.manager = manager;
    }

    /**
     * Created lazily when MainHandler supplied no manager.
     */
    private static LoaderManager2 getManager() {
        if (PlutoApm.manager == null) {
            PlutoApm.manager = new LoaderManager2();
        }
        return PlutoApm.manager;
    }

    private static void ensureConfig() {
        if (configBuilder == null) {
            configBuilder = new PlutoApmConfig.PlutoApmConfigBuilder();
        }
    }

    private static void syncConfig() {
        if (currentSyncer != null) {
            // The bridge's config is replaced only when the syncer's syncConfig succeeds; a
            // failure is ignored and the old config stays.
            currentSyncer.syncConfig()
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void t) {
                            // if sync success will update apm config
                            bridge.updatePlutoApmConfig(config);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            // sync state failed
                        }
                    });
        }
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new MainHandler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to LoaderManager2. A null obj leaves manager null, and getManager
            // then creates a fresh one. Messages with other what values are ignored.
            if (msg.what == 1) {
                setManager((LoaderManager2) msg.obj);
                startWatching(app);
            }
        }
    }
}
