/*
 * Singleton front end to a bound DownloadService: it forwards task commands and settings to the
 * service, saves some settings, and relays the service's local broadcasts to weakly held
 * DownloadListener2 objects on the main thread. initWithRootDirectory must run first; it sets up
 * ActiveAndroid, the root download path, the service binding and the event receiver. Until binding
 * completes, and after a disconnect, commands reach an UnavailableDownloadService instance. For
 * that reason the thread factory, per-type handlers and thread limit are also kept here and
 * reapplied on each connect. TaskEventReceiver hands event bundles to EventHandler, which calls
 * one listener method per event type.
 */
package com.nd.hy.android.download.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.download.core.config.DownloadConstants;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.service.DownloadEventBroadcaster;
import com.nd.hy.android.download.core.service.DownloadService;
import com.nd.hy.android.download.core.service.DownloadService2;
import com.nd.hy.android.download.core.service.UnavailableDownloadService;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.download.core.service.settings.SettingsStore;
import com.nd.hy.android.download.core.service.task.TaskFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DownloadManager {

    private final static String TAG = "b";

    private static DownloadManager instance;

    /**
     * Holds the application context when the instance is built through init.
     */
    private Context context = null;

    private TaskEventReceiver taskReceiver = null;

    /**
     * Held weakly so registering here does not keep a listener alive; cleared entries are skipped
     * on dispatch and pruned by removeListener.
     */
    private List<WeakReference<DownloadListener2>> listeners = new ArrayList<WeakReference<DownloadListener2>>();

    private EventHandler eventHandler = new EventHandler();

    /**
     * Starts as an UnavailableDownloadService; it is swapped for the real service on connect, and
     * back on disconnect.
     */
    private DownloadService2 downloadService = new UnavailableDownloadService();

    private ResourceHandler serviceListener = null;

    /**
     * Per-type handlers registered while no service was bound; they are reapplied on every connect
     * and never removed from this map.
     */
    private Map<String, ResourceHandler> serviceListeners = new HashMap<String, ResourceHandler>();

    private TaskFactory serviceCallback = null;

    /**
     * -1 means no limit was requested, so connect leaves the service's own setting untouched.
     */
    private int maxDownloadThreadCount = -1;

    /**
     * The read lock covers dispatch to listeners, and the write lock covers adding and removing
     * them.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    private boolean serviceConnected = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            Log.d(TAG, "service: " + service.getClass().toString());
            // Only this binder type yields a usable service; any other binder leaves the current
            // service and serviceConnected unchanged.
            if (service instanceof DownloadService.LocalBinder) {
                DownloadService.LocalBinder localBinder = (DownloadService.LocalBinder) service;
                downloadService = localBinder.getService();

                // Reapplies the settings stored while no service was bound, so calls made before
                // connect take effect.
                if (serviceListener != null) {
                    downloadService.setDefaultRepositoryHandler(serviceListener);
                }

                if (serviceCallback != null) {
                    downloadService.setDownloadThreadFactory( serviceCallback);
                }

                if (!serviceListeners.isEmpty()) {
                    for (String key : serviceListeners.keySet()) {
                        downloadService.setRepositoryHandler(key, serviceListeners.get(key));
                    }
                }

                if (maxDownloadThreadCount != -1) {
                    downloadService.setMaxDownloadThreadCount(maxDownloadThreadCount);
                }

                serviceConnected = true;

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Commands sent while disconnected go to the unavailable service until the rebind
            // below connects again.
            downloadService = new UnavailableDownloadService();

            serviceConnected = false;
            Intent i = new Intent(context, DownloadService.class);
            // Rebinds with the same connection object, so the next onServiceConnected reapplies
            // the stored settings.
            context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    private class EventHandler extends Handler {

        public EventHandler() {
            // Bound to the main looper, so every listener callback runs on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Each event type maps to exactly one callback: add to onStart, start to onRetry with
            // the progress value, prepared to onComplete, pause to onStatusChanged, error to
            // onError, completed to onCancel, progress to onWait, wait to onPause2, speed to
            // onProgress, deleted to onRemove, and re-download to onResume2.
            if (DownloadEventBroadcaster.isAddEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onStart(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isStartEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onRetry(DownloadEventBroadcaster.getTaskId(bundle), DownloadEventBroadcaster.getTaskProgress(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isPreparedEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onComplete(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isPauseEvent(bundle)) {
                readLock.lock();
                // The status is read once, and the same value is passed to every listener.
                DownloadStatus downloadStatus = DownloadEventBroadcaster.getPauseStatus(bundle);
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onStatusChanged(DownloadEventBroadcaster.getTaskId(bundle), downloadStatus);
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isErrorEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        // A new DownloadError is built for each listener from the message in the
                        // bundle.
                        weakReference.get().onError(
                                DownloadEventBroadcaster.getTaskId(bundle),
                                new DownloadError(DownloadEventBroadcaster.getErrorMsg(bundle))
                        );
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isCompletedEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onCancel(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isProgressEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onWait(DownloadEventBroadcaster.getTaskId(bundle), DownloadEventBroadcaster.getTaskProgress(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isWaitEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onPause2(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isSpeedEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onProgress(
                                DownloadEventBroadcaster.getTaskId(bundle),
                                DownloadEventBroadcaster.getTaskSpeed(bundle)
                        );
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isDeletedEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onRemove(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else if (DownloadEventBroadcaster.isReDownloadEvent(bundle)) {
                readLock.lock();
                for (WeakReference<DownloadListener2> weakReference : listeners) {
                    if (weakReference.get() != null) {
                        weakReference.get().onResume2(DownloadEventBroadcaster.getTaskId(bundle));
                    }
                }
                readLock.unlock();
            } else {
                // Unrecognised events are only logged; no listener is called.
                Log.d(TAG, "unknown event type: " + DownloadEventBroadcaster.getEventKey(bundle));
            }
        }
    }
    private class TaskEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents the broadcaster recognises as download events are passed on; their
            // extras become the message data for EventHandler.
            if (DownloadEventBroadcaster.isDownloadIntent(intent)) {
                Message msg = new Message();
                Bundle bundle = intent.getExtras();
                msg.setData(bundle);
                eventHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Binding is asynchronous, so the real service is not in use until onServiceConnected runs.
     */
    private DownloadManager(Context context) {
        this.context = context;

        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public static void init(Context context) {
        initWithRootDirectory(context, null);
    }

    public static void initWithRootDirectory(Context context, String rootDirectory) {
        // A second call only logs a warning, so a root directory passed then is ignored here;
        // setRootDownloadDirectory can still change it.
        if (instance == null) {
            ActiveAndroid.initialize(context.getApplicationContext());

            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new DownloadManager(context.getApplicationContext());
            instance.initStorage(context.getApplicationContext());
            // A null or empty directory falls back to the app-private default through
            // ensureDefaultRootDirectory.
            instance.setRootDownloadDirectory(rootDirectory);

            instance.registerTaskReceiver();
        } else {
            Log.w(TAG, "DownloadManager has already been initialized.");
        }

    }

    /**
     * get the singleton instance
     *
     * @return instance
     */
    public static DownloadManager getInstance() {
        // Calls before init fail with an exception instead of returning null.
        if (instance == null) {
            throw new RuntimeException("DownloadManager hasn't been initialized! Pls call init() method at first.");
        }
        return instance;
    }

    /**
     * load the exception messages
     *
     * @param context context
     */
    private void initStorage(Context context) {

        ExceptionMessages.initMessages(context);
    }

    private void registerTaskReceiver() {
        if (context != null) {
            if (taskReceiver != null) {
                context.unregisterReceiver(taskReceiver);
            }
            taskReceiver = new TaskEventReceiver();

            IntentFilter filter = new IntentFilter();
            // Registered with LocalBroadcastManager, so only broadcasts sent through it within
            // this app with this action arrive.
            filter.addAction("com.nd.hy.android.component.download.DownloadService");
            LocalBroadcastManager.getInstance(context).registerReceiver(taskReceiver, filter);
        }
    }

    /**
     * @param rootDirectory the download root path
     * @return true if succeed to setRootDownloadDirectory, or false when something is wrong.
     */
    public boolean setRootDownloadDirectory(String rootDirectory) {

        // An empty path keeps the current root if one is set; only when none is set does it fill
        // in the default, and it still returns false.
        if (TextUtils.isEmpty(rootDirectory)) {
            ensureDefaultRootDirectory();
            Log.w(TAG, "setRootDownloadDirectory fail due to empty path, current root path is: " + DownloadConstants.tag);
            return false;
        }

        File file = new File(rootDirectory);
        // For example, a missing /sdcard/dl is created with mkdirs and accepted, while an existing
        // plain file at that path is rejected and the default applied if no root is set yet.
        if (file.exists()) {
            if (!file.isDirectory()) {
                Log.e(TAG, file.getAbsolutePath() + " already exists and is not a directory");
                ensureDefaultRootDirectory();
                return false;
            }
        } else {
            if (!file.mkdirs()) {
                Log.e(TAG, "Unable to create directory: " + file.getAbsolutePath());
                ensureDefaultRootDirectory();
                return false;
            }
        }

        // The root lives in the shared static DownloadConstants.tag, which
        // getRootDownloadDirectory also reads.
        DownloadConstants.tag = file.getAbsolutePath();
        Log.i(TAG, "setRootDownloadDirectory path: " + DownloadConstants.tag);
        return true;
    }


    private void ensureDefaultRootDirectory() {
        if (TextUtils.isEmpty(DownloadConstants.tag)) {
            // getDir creates the app-private directory if needed, so mkdirs is only a second
            // attempt.
            File file = context.getApplicationContext().getDir("download", Context.MODE_PRIVATE);
            if ((file.exists() && file.isDirectory()) || file.mkdirs()) {
                DownloadConstants.tag = file.getAbsolutePath();
                Log.e(TAG, "setDefaultRootDownloadDirectory path: " + DownloadConstants.tag);
            } else {
                Log.e(TAG, "setDefaultRootDownloadDirectory failed, path: " + file.getAbsolutePath());
            }
        }
    }

    public void registerServiceListener(String type, ResourceHandler callback) {
        // Without a bound service, the handler is queued to be applied on connect; with one, it is
        // applied at once and not stored.
        if ( getDownloadService() instanceof UnavailableDownloadService) {
            Log.e(TAG, "DownloadService is invalid");
            serviceListeners.put(type, callback);
        } else {
            getDownloadService().setRepositoryHandler(type, callback);
        }
    }

    public boolean deleteTaskFiles(String type) {
        // Returns whether the current service reports a repository handler for the type.
        return getDownloadService().hasRepositoryHandler(type);
    }

    public void setServiceCallback(TaskFactory callback) {
        // Stored before the check, so a later connect or reconnect can apply it.
        this.serviceCallback = callback;
        if (getDownloadService() instanceof UnavailableDownloadService) {
            Log.e(TAG, "DownloadService is invalid");
        } else {
            getDownloadService().setDownloadThreadFactory( callback);
        }
    }

    public TaskFactory getServiceCallback() {
        return serviceCallback;
    }

    /**
     * add a download task
     * @param downloadTaskBuilder the information of a downloading task
     * @return
     */
    public DownloadTask addTask(DownloadTaskBuilder downloadTaskBuilder) {
        // build may return an existing task when its duplicate checker matches; the add event then
        // carries that task's id.
        DownloadTask downloadTask = downloadTaskBuilder.build();

        DownloadEventBroadcaster broadcaster = new DownloadEventBroadcaster();
        // The add event is sent whether or not the download starts now.
        broadcaster.addEvent(downloadTask.getTaskId()).send(context);
        if (downloadTaskBuilder.isStartImmediately()) {
            getDownloadService().startDownload(downloadTask.getTaskId());
        } else {
            // A task left UNDEFINED, as build leaves new ones, is stored as PAUSE; a returned
            // duplicate with another status keeps that status.
            if (downloadTask.getStatus() == DownloadStatus.STATUS_UNDEFINED) {
                downloadTask.setStatus(DownloadStatus.STATUS_PAUSE);
                downloadTask.save();
            }
        }

        return downloadTask;
    }

    /**
     * resume a download task by task ID
     *
     * @param taskId
     */
    public void resumeTask(long taskId) {
        getDownloadService().startDownload(taskId);
    }

    public void resumeTasks(List<Long> taskIds) {
        if (taskIds == null) {
            return;
        }
        // Passes a copy, so later changes to the caller's list do not reach the service; a null
        // list is ignored.
        getDownloadService().startDownloads(new ArrayList<Long>(taskIds));
    }

    public void pauseTask(long taskId) {
        getDownloadService().pauseDownload(taskId);
    }

    public void pauseTasks(List<Long> taskIds) {
        if (taskIds == null) {
            return;
        }
        getDownloadService().pauseDownloads(new ArrayList<Long>(taskIds));
    }

    /**
     * to stop all threads
     */
    public void stopAll() {
        getDownloadService().pauseAll();
    }

    /**
     * @param taskId
     */
    public void cancelTask(long taskId) {
        getDownloadService().reDownload(taskId);
    }

    /**
     * @param taskId
     * @param wifiOnly
     */
    public void setTaskWifiOnly(long taskId, boolean wifiOnly) {
        getDownloadService().deleteDownload(taskId, wifiOnly);
    }

    /**
     * @param taskId the task ID.
     */
    public DownloadTask getTask(long taskId) {
        // Reads through TaskDao rather than the service, so the result does not depend on the
        // binding state.
        return TaskDao.findTask(taskId);
    }


    /**
     * add a listener, and the listener's life cycle will be manage by the manager.
     *
     * @param listener - the event listener
     */
    public void addListener(DownloadListener2 listener) {
        if (listener != null) {
            WeakReference<DownloadListener2> tempListener;
            // Duplicates are found by identity against live references, so adding the same object
            // twice keeps one entry.
            for (int i = 0; i < listeners.size(); i++) {
                tempListener = listeners.get(i);
                if (tempListener != null && tempListener.get() == listener) {
                    Log.d(TAG, "listener has already been added.");
                    return;
                }
            }

            writeLock.lock();

            listeners.add(new WeakReference<DownloadListener2>(listener));

            writeLock.unlock();
        }
    }

    /**
     * the listener will be removed.
     *
     * @param listener the listener to be removed.
     */
    public void removeListener(DownloadListener2 listener) {
        if (listener != null) {
            writeLock.lock();
            Iterator<WeakReference<DownloadListener2>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                DownloadListener2 listener1 = iterator.next().get();
                // Also prunes entries whose referent has been collected.
                if (listener1 == listener || listener1 == null) {
                    iterator.remove();
                }
            }
            writeLock.unlock();
        }
    }

    public String getRootDownloadDirectory() {
        // Read from DownloadConstants.tag, so it may be empty if neither a given path nor the
        // default directory could be set up.
        return DownloadConstants.tag;
    }

    /**
     * enable to download only under WIFI
     *
     * @param enabled
     */
    public void setNotificationEnabled(boolean enabled) {
        (new SettingsStore(context)).setOnlyWifi(enabled);
        // Besides the SettingsStore write above, the current service gets the only-Wi-Fi flag;
        // this setting is not reapplied on connect.
        getDownloadService().setDownloadOnlyWifi(enabled);
    }

    /**
     * @param enabled the setting true or false
     */
    public void setSilentMode(boolean enabled) {
        (new SettingsStore(context)).setPauseOnNetworkChange(enabled);
        // Same pattern for pause-on-network-change: stored in SettingsStore and sent to the
        // current service, but not reapplied on connect.
        getDownloadService().setPauseOnNetworkChange(enabled);
    }

    /**
     * @param enable the setting true or false
     */
    public void setDebugEnabled(boolean enable) {
        (new SettingsStore(context)).setCutInLineMode(enable);
    }

    public void setMaxDownloadThreadCount(int count) {
        // Zero or negative counts throw; a valid count is remembered, so a later connect applies
        // it even if no service is bound now.
        if (count <= 0) {
            throw new IllegalArgumentException("maxDownloadThreadCount cannot be less than or equal to zero.");
        } else {
            maxDownloadThreadCount = count;
            if ( getDownloadService() instanceof UnavailableDownloadService ) {
                Log.e(TAG, "DownloadService is invalid");
            } else {
                getDownloadService().setMaxDownloadThreadCount(count);
            }
        }
    }

    private DownloadService2 getDownloadService() {
        // Returns whichever service object is current, which changes when the connection comes or
        // goes.
        return downloadService;
    }

}
