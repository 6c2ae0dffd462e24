/*
 * Discovers the APM loaders through the annotation service loader, wraps each in a LoaderWrapper
 * and drives them through three operations: starting them for the user, uploading their data under
 * a strategy, and stopping or restarting them when a server-supplied list of disabled types
 * changes. Each wrapper's isStarted state decides whether a call acts on that loader or only logs.
 * startLoaders and syncLoaders act only when the bridge carries a non-empty config, and
 * syncLoaders also runs only in the main process. An exception from one loader is logged and the
 * loop moves on to the rest.
 */
package com.nd.pluto.apm;

import android.content.Context;

import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.torsavio.smartbaseutils.utils.ProcessUtils;
import com.nd.apm.ApmLogger;
import com.nd.apm.IQCLoader;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.pluto.apm.loader.LoaderWrapper;
import com.nd.pluto.apm.loader.Role;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoaderManager2 {
    /**
     * Filled by loadLoaders; the wrappers keep each loader's started state across calls.
     */
    private List<LoaderWrapper> loaders = new ArrayList<>();

    /**
     * The last disabled-type list that was applied. Each new list is compared with it, so loaders
     * are touched only when the list changes. It starts empty, so a first empty list from the
     * server causes no work.
     */
    private List<String> disabledList = new ArrayList<>();

    public LoaderManager2() {
        loadLoaders();
    }

    /**
     * Discovery runs only while the list is empty, so calling it from both the constructor and
     * startLoaders adds no duplicate wrappers. If discovery found nothing, every later call tries
     * again.
     */
    private void loadLoaders() {
        if (CollectionUtils2.isEmpty(loaders)) {
            for (IQCLoader iqcLoader : AnnotationServiceLoader.load(IQCLoader.class)) {
                LoaderWrapper loader = new LoaderWrapper(iqcLoader);
                loaders.add(loader);
            }
        }
    }

    public void startLoaders(Context context, ILoaderBridge bridge) {
        // load
        loadLoaders();
        // start
        if (CollectionUtils2.isEmpty(loaders)) {
            ApmLogger.logVerbose("QcLoaderManager start occur iqcLoaders is null");
            return;
        }
        // With a null bridge or an empty config nothing is started and the loaders stay stopped;
        // loaders already running only get a log line.
        if (bridge != null && !bridge.getPlutoApmConfig().isEmpty()) {
            for (LoaderWrapper loader : loaders) {
                if (!loader.isStarted()) {
                    try {
                        ApmLogger.logVerbose(loader.getType() + " start ");
                        loader.start(context, bridge, Role.USER);
                    } catch (Exception e) {
                        ApmLogger.logError(e != null ? e.getMessage() : "");
                    }
                } else {
                    ApmLogger.logVerbose(loader.getType() + " start , but it has already running ");
                }
            }
        }
    }

    /**
     * Unlike startLoaders this does not discover loaders, so it does nothing while the list is
     * empty. Loaders that have no type, or are not started, are only logged.
     */
    public void syncLoaders(Context context, PlutoApmLoaderBridge bridge, Strategy strategy) {
        if (CollectionUtils2.isEmpty(loaders)) {
            ApmLogger.logError("QcLoaderManager sync occur iqcLoaders is null");
            return;
        }

        // Any process other than the main one returns here without uploading.
        if (!ProcessUtils.isMainProcess(context)) {
            ApmLogger.logVerbose("sync only in main process......");
            return;
        }

        if (bridge != null && !bridge.getPlutoApmConfig().isEmpty()) {
            for (LoaderWrapper loader : loaders) {
                if (loader.hasType()) {
                    if (loader.isStarted()) {
                        try {
                            ApmLogger.logVerbose(loader.getType() + " prepare sync in " + strategy.getOpportunity().name());
                            loader.upload(context, strategy);
                        } catch (Exception e) {
                            ApmLogger.logError(e != null ? e.getMessage() : "");
                        }
                    } else {
                        ApmLogger.logVerbose(loader.getType() + " is closed , when load sync");
                    }
                } else {
                    ApmLogger.logVerbose(loader.getType() + " is legal , when load sync ");
                }
            }
        }
    }

    public void updateDisabledList(Context context, PlutoApmLoaderBridge bridge, List<String> disableList) {
        // An empty or null server list is treated as an empty list, so loaders stopped earlier
        // are started again.
        if (CollectionUtils2.isEmpty(disableList)) {
            ApmLogger.logVerbose("disableList is empty");
            // Replacing null with a list lets the comparison and frequency checks below run
            // without a null list.
            disableList = new ArrayList<>();
        }
        List<String> cachedList = new ArrayList<>(disabledList); // cached loaders name
        List<String> unDisableList = new ArrayList<>(disableList); // disabled
        // Nothing happens when the new list equals the cached one. For example, cached [a] and new
        // [a] does nothing, while cached [a] and new [] starts loader a again.
        if (!CollectionUtils2.isEqual(cachedList, unDisableList)) {
            // have difference
            ApmLogger.logVerbose("disableList no match , start systemCheck");
            // The argument list itself is stored, not the copy made above.
            this.disabledList = disableList;
            if (loaders == null) {
                return;
            }
            for (LoaderWrapper loader : loaders) {
                // A loader whose type appears at least once is stopped with the SYSTEM role if it
                // is running. Every other loader is started with the SYSTEM role if it is not, so
                // removing a type from the list brings its loader back.
                if (Collections.frequency(disableList, loader.getType()) > 0) {
                    // stop
                    boolean isRunning = loader.isStarted();
                    if (isRunning) {
                        try {
                            ApmLogger.logVerbose("system check -> " + loader.getType() + " stop ");
                            loader.stop(context, Role.SYSTEM);
                        } catch (Exception e) {
                            ApmLogger.logError(e != null ? e.getMessage() : "");
                        }
                    }
                } else {
                    // start
                    boolean isRunning = loader.isStarted();
                    if (!isRunning) {
                        try {
                            ApmLogger.logVerbose("system check -> " + loader.getType() + " start ");
                            loader.start(context, bridge, Role.SYSTEM);
                        } catch (Exception e) {
                            ApmLogger.logError(e != null ? e.getMessage() : "");
                        }
                    } else {
                        ApmLogger.logVerbose("system check -> " + loader.getType() + " has ready running");
                    }
                }
            }
        }
    }
}
