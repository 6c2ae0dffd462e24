/*
 * Decides when stored analytics data is uploaded and does the network work on a single background
 * HandlerThread. Message 1 on UploadHandler uploads once. Message 2 re-queues itself with the same
 * delay and then uploads, which gives periodic uploads. Server config, visual config, snapshot and
 * bind-event requests are posted to the same handler, so they run one at a time alongside uploads.
 * Records leave local storage only after the server confirms a batch, so failed sends are retried
 * on the next run. init must run first; before that, the public methods do nothing or return null.
 */
package com.nd.cloudatlas;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.cloudatlas.log.Logger2;
import com.nd.cloudatlas.net.ServerClient;
import com.nd.cloudatlas.net.ServerClientImpl;
import com.nd.cloudatlas.data.ServerConfig;
import com.nd.cloudatlas.data.BaseRecord;
import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ErrorInfo;
import com.nd.cloudatlas.data.Event;
import com.nd.cloudatlas.data.Session;
import com.nd.cloudatlas.data.vtrack.VTrackConfig;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.util.AppInfo2;
import com.nd.cloudatlas.util.ErrorReporter;
import com.nd.cloudatlas.config.DebugConfig;

import java.util.Iterator;
import java.util.List;

/**
 * 管理数据是否需要上传以及上传动作的执行
 */
public final class CollectedDataUploader {

    /**
     * With this default value, startUpload uploads once and schedules no periodic message.
     */
    private static UploadStrategy uploadStrategy = UploadStrategy.UPLOAD_ON_START;

    private static UploadHandler uploadHandler;

    private static boolean initialized;

    private static ServerClient serverClient;

    /**
     * Package-level entry used by the Runnable that fetchBindEventsAsync posts to the handler.
     */
    static void fetchBindEvents() {
        fetchBindEventsFromServer();
    }

    public static void init() {
        if (initialized) {
            Logger2.warn("CollectedDataUploader has initialized before, don't init again");
            return;
        }
        // Every message and Runnable sent to uploadHandler runs in order on this one thread, off
        // the caller's thread.
        HandlerThread handlerThread = new HandlerThread("ca_collected_data_uploader");
        handlerThread.start();
        uploadHandler = new UploadHandler(handlerThread.getLooper());

        serverClient = new ServerClientImpl();

        initialized = true;
        Logger2.debug("CollectedDataUploader init success");
    }

    /**
     * Always queues one immediate upload. A repeating upload is scheduled only under
     * UPLOAD_BY_INTERVAL.
     */
    public static void startUpload(int uploadFrequency) {
        Logger2.debug("初始化完成后根据上传策略上传一次数据,sCurrentUploadStrategy = "
            + uploadStrategy + ", intervalMillis = " + uploadFrequency + "ms");

        triggerUpload();

        if (uploadStrategy == UploadStrategy.UPLOAD_BY_INTERVAL) {
            scheduleUpload(uploadFrequency);
        }
    }

    /**
     * Dropping any pending message 2 keeps a single periodic timer alive. arg1 carries the
     * interval so the handler can re-queue with the same delay. For example, with 60000, message 2
     * arrives after 60000 ms, then queues the next one for 60000 ms later and uploads.
     */
    private static void scheduleUpload(int intervalMillis) {
        if (!initialized) {
            return;
        }
        // 2: 定时上传消息
        if (uploadHandler.hasMessages(2)) {
            uploadHandler.removeMessages(2);
        }
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = intervalMillis;
        uploadHandler.sendMessageDelayed(msg, intervalMillis);
    }

    /**
     * There is no de-duplication, so each call causes a full upload pass. A later pass re-reads
     * the store, which no longer holds rows that were already sent.
     */
    public static void triggerUpload() {
        if (!initialized) {
            return;
        }
        // 1: 立即上传消息
        Message msg = Message.obtain();
        msg.what = 1;
        uploadHandler.sendMessage(msg);
    }

    /**
     * A null result keeps the current config. A fetched one is set and also written to
     * preferences.
     */
    public static void fetchServerConfig() {
        if (!initialized) {
            return;
        }
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                ServerConfig serverConfig = serverClient.fetchServerConfig();
                if (serverConfig != null) {
                    CollectedDataPersister.setServerConfig(serverConfig);
                    CollectedDataPersister.persistServerConfig();
                }
            }
        });
    }

    /**
     * Sends stored data in batches of at most 100 items, filling each batch with sessions, then
     * events, errors and devices, and sending whenever it reaches 100. Example: 30 sessions, 200
     * events, 20 errors. The 30 sessions go in whole, so the size is 30. After 70 events the size
     * hits 100, so batch 1 is sent. The next 100 events make batch 2. The last 30 events plus the
     * 20 errors give 50, which is sent after the loops as batch 3.
     */
    private static synchronized void uploadDataToServer() {
        try {
            CollectedData data = CollectedDataPersister.getDataBatch();
            if (data == null) {
                Logger2.warn("dataToSend == null，不上传数据");
                return;
            }
            int dataSize = data.size();
            if (dataSize <= 0) {
                Logger2.warn("dataToSend 数据为空，不上传数据");
                return;
            }
            Logger2.debug("要上传的数据条数为:" + dataSize);
            // 每批最多上传 100 条
            if (dataSize >= 100) {
                CollectedData sendDataBatch = new CollectedData();
                int itemSize = 0;

                // A type is split item by item only when it would push the batch to 100; otherwise
                // it is added whole and removed from the source lists.
                if (data.getSessions().size() >= 100) {
                    for (Iterator<Session> i = data.getSessions().listIterator(); i.hasNext(); ) {
                        Session session = i.next();
                        sendDataBatch.getSessions().add(session);
                        i.remove();
                        if (++itemSize >= 100) {
                            sendBatch(sendDataBatch);
                            sendDataBatch = new CollectedData();
                            itemSize = 0;
                        }
                    }
                } else {
                    itemSize += data.getSessions().size();
                    sendDataBatch.getSessions().addAll(data.getSessions());
                    data.getSessions().clear();
                }
                if (data.getEvents().size() + itemSize >= 100) {
                    for (Iterator<Event> i = data.getEvents().listIterator(); i.hasNext(); ) {
                        Event event = i.next();
                        sendDataBatch.getEvents().add(event);
                        i.remove();
                        if (++itemSize >= 100) {
                            sendBatch(sendDataBatch);
                            sendDataBatch = new CollectedData();
                            itemSize = 0;
                        }
                    }
                } else {
                    itemSize += data.getEvents().size();
                    sendDataBatch.getEvents().addAll(data.getEvents());
                    data.getEvents().clear();
                }

                if (data.getErrors().size() + itemSize >= 100) {
                    for (Iterator<ErrorInfo> i = data.getErrors().listIterator(); i.hasNext(); ) {
                        ErrorInfo error = i.next();
                        sendDataBatch.getErrors().add(error);
                        i.remove();
                        if (++itemSize >= 100) {
                            sendBatch(sendDataBatch);
                            sendDataBatch = new CollectedData();
                            itemSize = 0;
                        }
                    }
                } else {
                    itemSize += data.getErrors().size();
                    sendDataBatch.getErrors().addAll(data.getErrors());
                    data.getErrors().clear();
                }

                if (data.getDevices().size() + itemSize >= 100) {
                    for (Iterator<BaseRecord> i = data.getDevices().listIterator(); i.hasNext(); ) {
                        BaseRecord record = i.next();
                        sendDataBatch.getDevices().add(record);
                        i.remove();
                        if (++itemSize >= 100) {
                            sendBatch(sendDataBatch);
                            sendDataBatch = new CollectedData();
                            itemSize = 0;
                        }
                    }
                } else {
                    itemSize += data.getDevices().size();
                    sendDataBatch.getDevices().addAll(data.getDevices());
                    data.getDevices().clear();
                }

                // Sends the leftover partial batch. A size of 0 means the last batch sent exactly
                // reached 100 or nothing remained.
                if (itemSize > 0) {
                    sendBatch(sendDataBatch);
                }
            } else {
                sendBatch(data);
            }
        } catch (Exception e) {
            Logger2.exception("上传数据异常:" + e.getMessage(), e);
            ErrorReporter.report(15);
            if (DebugConfig.isDebug()) {
                throw e;
            }
        }
    }

    /**
     * Deletes the batch from storage only on success. A failed batch stays stored, while batches
     * sent earlier in the same pass are already gone.
     */
    private static void sendBatch(@NonNull CollectedData sendDataBatch) {
        boolean success = serverClient.uploadData(sendDataBatch);
        if (success) {
            CollectedDataPersister.saveDataBatch(sendDataBatch);
        }
    }

    /**
     * Runs asynchronously on the upload thread. The result is only logged, and the caller never
     * learns whether it worked.
     */
    public static void uploadSnapshot(final String snapshot) {
        if (!CollectedDataUploader.initialized || CollectedDataUploader.serverClient == null
            || CollectedDataUploader.uploadHandler == null) {
            Logger2.error("未初始化完成，无法发送视图快照给服务端");
            return;
        }
        if (!CloudAtlasImpl.hasVTrackConfig()) {
            Logger2.warn("可视化埋点配置开关关闭，无法发送视图快照给服务端");
            return;
        }
        Logger2.debug("发送视图快照给服务端");
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = serverClient.uploadSnapshot(snapshot);
                if (success) {
                    Logger2.debug("发送视图快照给服务端成功");
                } else {
                    Logger2.error("发送视图快照给服务端失败");
                }
            }
        });
    }

    /**
     * After a successful fetch, the new config is set and persisted before bind events are
     * fetched. That call runs on the upload thread, so it executes inline.
     */
    public static void fetchVisualConfig() {
        if (!initialized) {
            return;
        }
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                String visualConfigJson = serverClient.fetchVisualConfig();
                if (TextUtils.isEmpty(visualConfigJson)) {
                    Logger2.warn("获取服务端可视化埋点配置失败");
                    return;
                }
                VTrackConfig serverConfig = new VTrackConfig();
                serverConfig.parse(visualConfigJson);
                CollectedDataPersister.setVisualConfig(serverConfig);
                CollectedDataPersister.persistVisualConfig();
                CollectedDataUploader.fetchBindEventsAsync();
            }
        });
    }

    /**
     * On the upload thread the fetch runs directly instead of being posted again. So a call from
     * fetchVisualConfig's Runnable fetches at once rather than waiting behind other queued work.
     */
    public static void fetchBindEventsAsync() {
        if (!initialized || serverClient == null || uploadHandler == null) {
            Logger2.error("未初始化完成，无法从服务端获取事件绑定列表");
            return;
        }

        if (!CloudAtlasImpl.isVTrackEnabled()) {
            Logger2.warn("可视化埋点功能关闭，无法从服务端获取事件绑定列表");
            return;
        }
        Looper looper = uploadHandler.getLooper();
        if (looper.getThread() == Thread.currentThread()) {
            fetchBindEventsFromServer();
        } else {
            uploadHandler.post(new Runnable() {
                @Override
                public void run() {
                    CollectedDataUploader.fetchBindEvents();
                }
            });
        }
    }

    /**
     * A null result leaves the stored list alone. Otherwise the stored list is cleared, refilled
     * with the server list, and then dispatched. An empty list therefore wipes the stored
     * bindings.
     */
    private static void fetchBindEventsFromServer() {
        String appPackageName = AppInfo2.getPackageName();
        String appVersionName = AppInfo2.getVersionName();
        Logger2.debug("从服务端获取事件绑定列表,pkgName:" + appPackageName + ",versionName:" + appVersionName);
        List<VTrackEvent> bindEvents = serverClient.fetchBindEvents(appPackageName, appVersionName);
        if (bindEvents == null) {
            Logger2.warn("从服务端获取事件绑定列表失败");
            return;
        }
        CollectedDataPersister.clearBindEvents();
        CollectedDataPersister.saveBindEvents(bindEvents);
        CloudAtlasImpl.dispatchVTrackEvents(bindEvents);
    }

    /**
     * Runs the network call on the caller's thread and returns its result. It returns null before
     * init or when the visual tracking config switch is off.
     */
    public static String uploadFile(String filePath) {
        if (!CollectedDataUploader.initialized || CollectedDataUploader.serverClient == null
            || CollectedDataUploader.uploadHandler == null) {
            Logger2.error("未初始化完成，无法上传文件");
            return null;
        }
        if (!CloudAtlasImpl.hasVTrackConfig()) {
            Logger2.warn("可视化埋点配置开关关闭，无法上传文件");
            return null;
        }
        return serverClient.uploadFile(filePath);
    }

    private static class UploadHandler extends Handler {
        private UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Queues the next periodic message before uploading, so the interval is timed from
                // the start of this pass, not its end.
                case 2:
                    // 隔 msg.arg1 毫秒上传一次数据
                    scheduleUpload(msg.arg1);

                    // 判断是否需要上传并上传
                    uploadDataToServer();
                    break;

                case 1:
                    uploadDataToServer();
                    break;

                default:
                    break;
            }
        }
    }
}
