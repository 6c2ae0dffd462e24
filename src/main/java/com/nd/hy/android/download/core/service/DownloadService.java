/*
 * Android bound service that owns a DownloadThreadManager and forwards task control calls to it;
 * it also registers resource handlers and the task factory in their static holders. On creation it
 * loads error messages, initializes ActiveAndroid, moves tasks still marked running from an
 * unfinished earlier run into a shutdown pause, and listens for connectivity broadcasts. Task
 * control methods other than setMaxDownloadThreadCount first call ensureManager, which recreates
 * the manager if it is null and starts it if it is not running. When connectivity changes to a
 * non-WiFi network while downloads are running or queued, the stored settings decide whether
 * everything is paused.
 */
package com.nd.hy.android.download.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.service.listeners.HandlerRegistry;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.download.core.service.settings.SettingsStore;
import com.nd.hy.android.download.core.service.task.TaskFactory;
import com.nd.hy.android.download.core.service.task.TaskFactoryHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下载服务
 * 提供控制下载的接口。可用于添加和移除下载、暂停和继续正在下载的内容、设置下载仓库适配器、设置约束网络类型等。
 */
public class DownloadService extends Service implements DownloadService2 {
    private static final String TAG = "DownloadService";

    /**
     * Returned from onBind; its getService hands back this service instance.
     */
    private final IBinder binder = new LocalBinder();
    private NetworkChangeReceiver networkReceiver;

    // 下载管理器
    private DownloadThreadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Loaded before anything else, so exceptions created later carry real messages rather than
        // null.
        ExceptionMessages.initMessages(this);
        ActiveAndroid.initialize(getApplicationContext());

        // 恢复初始状态
        SettingsStore settingsStore = new SettingsStore(this);
        // When the stored flag is unset, tasks still marked running in the database have no thread
        // in this new instance, so they are moved to a shutdown pause.
        if (!settingsStore.isFinished()) {
            Log.i(TAG, "history is not finished, pauseAllDownloadingTask");
            // 将运行中的任务置为暂停状态
            TaskDao.pauseAllForShutdown();
        }

        // Cleared for the current run, so the next onCreate takes the branch above unless the flag
        // is set true again in between.
        settingsStore.setFinished(false);

        downloadManager = new DownloadThreadManager(this);
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        // Unregistering any earlier receiver first keeps a single registration, so one broadcast
        // is not handled twice.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, networkFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Nulled after stopping, so a later ensureManager builds a new manager instead of reusing
        // the stopped one.
        if (downloadManager != null) {
            downloadManager.stopManager();
            downloadManager = null;
        }

        // 解除所有资源适配器
        if (HandlerRegistry.getInstance().hasHandlers()) {
            HandlerRegistry.getInstance().removeAll();
        }

        // 解除网络广播监听器
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * 网络环境监听类
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "network state changed");
                // Returns unless a task is running or queued. A missing or unavailable network and
                // WiFi also return without changes, so only a live non-WiFi connection reaches the
                // pause logic.
                if (downloadManager.getRunningCount() <= 0 && downloadManager.getQueuedCount() <= 0) {
                    // 没有下载，不需要处理
                    return;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) DownloadService.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    // 网络不可用，不处理
                    return;
                }

                // 网络有效
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // WIFI 网络下不需要处理
                    return;
                }
                // Pause-on-change takes priority over WiFi-only: with both enabled,
                // pauseAllForNetworkChange runs and pauseAllForNetwork does not.
                if (new SettingsStore(context).isPauseOnNetworkChange()) {
                    downloadManager.pauseAllForNetworkChange();
                } else if (new SettingsStore(context).isOnlyWifi()) {
                    downloadManager.pauseAllForNetwork();
                }
            }
        }
    }

    // 本地绑定
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    // 确保下载管理器已创建并运行
    private void ensureManager() {
        // Rebuilds the manager after onDestroy has cleared it, then starts it if it is not
        // running; every caller runs this before touching downloadManager.
        if (downloadManager == null) {
            downloadManager = new DownloadThreadManager(this);
        }
        if (!downloadManager.isRunning()) {
            downloadManager.startManager();
        }
    }

    @Override
    public void setDefaultRepositoryHandler(ResourceHandler handler) {
        // 设置全局仓库适配器
        HandlerRegistry.getInstance().setDefaultHandler(handler);
    }

    @Override
    public void setRepositoryHandler(String host, ResourceHandler handler) {
        // 添加仓库适配器
        HandlerRegistry.getInstance().putHandler(host, handler);
    }

    @Override
    public boolean hasRepositoryHandler(String host) {
        return HandlerRegistry.getInstance().hasHandler(host);
    }

    @Override
    public void setDownloadThreadFactory(TaskFactory taskFactory) {
        // 设置单个线程下载处理的方式，策略模式
        TaskFactoryHolder.setFactory(taskFactory);
    }

    @Override
    public void startDownload(long taskId) {
        // Arrays.asList returns a fixed-size list whose iterator cannot remove elements, so
        // copying into an ArrayList gives a resizable one-id list.
        startDownloads(new ArrayList<>(Arrays.asList(taskId)));
    }

    @Override
    public void startDownloads(@NonNull List<Long> taskIds) {
        ensureManager();
        // 先把要插入队列的放在队头
        boolean cutInLineMode = new SettingsStore(getApplicationContext()).isCutInLineMode();
        if (cutInLineMode) {
            downloadManager.startDownloads(taskIds);
        } else {
            downloadManager.addDownloads(taskIds);
        }
    }

    @Override
    public void pauseDownload(long taskId) {
        pauseDownloads(new ArrayList<>(Arrays.asList(taskId)));
    }

    @Override
    public void pauseDownloads(@NonNull List<Long> taskIds) {
        ensureManager();
        downloadManager.pauseDownloads(taskIds);

    }

    @Override
    public void pauseAll() {
        ensureManager();
        downloadManager.pauseAll();
    }

    @Override
    public void reDownload(long taskId) {
        // Routes the single id through cancelTasks, which hands it to the manager's reDownloads.
        cancelTasks(new ArrayList<>(Arrays.asList(taskId)));
    }

    public void cancelTasks(@NonNull List<Long> taskIds) {
        ensureManager();
        downloadManager.reDownloads(taskIds);

    }

    /**
     * 删除任务下载
     *
     * @param taskId          任务ID
     * @param deleteDownloads 删除选项
     */
    @Override
    public void deleteDownload(long taskId, boolean deleteDownloads) {
        // Passes the id and the option to startTasksWithOption, which forwards both to the
        // manager's deleteDownloads.
        startTasksWithOption(new ArrayList<>(Arrays.asList(taskId)), deleteDownloads);
    }

    public void startTasksWithOption(@NonNull List<Long> taskIds, boolean deleteDownloads) {
        ensureManager();
        downloadManager.deleteDownloads(taskIds, deleteDownloads);
    }

    @Override
    public void setDownloadOnlyWifi(boolean isOnlyWifi) {
        ensureManager();
        // Does not store the setting itself. Turning it on makes resumeWaitingTasks check the
        // current network and possibly pause at once; turning it off changes nothing here.
        if (isOnlyWifi) {
            resumeWaitingTasks();
        }
    }

    // 是否跟随网络变化
    @Override
    public void setPauseOnNetworkChange(boolean pauseOnNetworkChange) {
        ensureManager();
    }

    // 仅WiFi下载时，若当前为非WiFi网络，暂停所有任务
    private void resumeWaitingTasks() {
        // Uses the same checks as the network receiver: it returns unless downloads are running or
        // queued and an available non-WiFi network is active. It then pauses everything only if
        // the stored WiFi-only setting is on.
        if (downloadManager.getRunningCount() <= 0 && downloadManager.getQueuedCount() <= 0) {
            // 没有下载，不需要处理
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo || !networkInfo.isAvailable()) {
            return;
        }
        // 网络有效
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return;
        }
        if (new SettingsStore(this).isOnlyWifi()) {
            downloadManager.pauseAllForNetwork();
        }
    }

    @Override
    public void setMaxDownloadThreadCount(int maxDownloadThreadCount) {
        downloadManager.setMaxDownloadThreadCount(maxDownloadThreadCount);
    }
}
