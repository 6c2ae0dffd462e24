/*
 * Drives error reporting through two RxJava pipelines that run on the io scheduler. The automatic
 * path saves each error with a device state snapshot. If the upload strategy allows, it then reads
 * every stored record, adds shared device and app details, posts each as JSON, and on success
 * deletes the record and records the upload time. The manual path fills one record, encodes it,
 * posts it and delivers the server reply to the caller's observer on the main thread. Public entry
 * points return early while ErrorLogManager has no config, and startActivityMonitors must run
 * first because it creates the message builder the later steps use.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.activeandroid.query.Select;
import com.nd.hy.android.error.log.ErrorLogManager;
import com.nd.hy.android.error.log.helper.CpuMonitor;
import com.nd.hy.android.error.log.helper.HttpUploader;
import com.nd.hy.android.error.log.helper.JsonUtils2;
import com.nd.hy.android.error.log.helper.MemoryInfo;
import com.nd.hy.android.error.log.model.AppMessage;
import com.nd.hy.android.error.log.model.DeviceMessage;
import com.nd.hy.android.error.log.model.DeviceStateMessage;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.error.log.model.UploadTime;
import com.nd.hy.android.error.log.monitor.BatteryMonitor;
import com.nd.hy.android.error.log.monitor.LocationMonitor;
import com.nd.hy.android.error.log.monitor.NetMonitor;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorUploader {
    /**
     * Set only by startActivityMonitors and null until then; the attach and query steps all
     * dereference it.
     */
    private MessageBuilder messageBuilder;

    /**
     * Starts network monitoring for the activity, and location monitoring only when the config is
     * enabled, then replaces the builder with a new one.
     */
    public void startActivityMonitors(Activity activity) {
        if (ErrorLogManager.getInstance().getConfig() == null) return;
        NetMonitor.getInstance().startMonitoring(activity);
        if (ErrorLogManager.getInstance().getConfig().isEnabled()) LocationMonitor.getInstance().startMonitoring(activity);
        messageBuilder = new MessageBuilder();
    }

    /**
     * Registers battery and network listeners on the context and, when enabled, requests location
     * updates; stopMonitors undoes the same set.
     */
    public void startMonitors(Context context) {
        if (ErrorLogManager.getInstance().getConfig() == null) return;
        BatteryMonitor.getInstance().register(context);
        NetMonitor.getInstance().register(context);
        if (ErrorLogManager.getInstance().getConfig().isEnabled()) LocationMonitor.getInstance().requestUpdates();
    }

    /**
     * Fire-and-forget path: the record is enriched and saved on an io thread, then the due-check
     * runs, and failures reach the log only as a fixed message.
     */
    public void uploadErrorAsync(
            final Activity activity, UploadErrorMessage uploadErrorMessage) {
        Log.d("ErrorHandler", "handler error");
        if (ErrorLogManager.getInstance().getConfig() == null) return;
        Observable.just(uploadErrorMessage)
                .subscribeOn(Schedulers.io())
                .doOnNext(DeviceStateAction.create(this, activity))
                .observeOn(Schedulers.io())
                .subscribe(UploadIfDueAction.create(this, activity),
                        LogExceptionAction.getInstance());
    }

    /**
     * The config's app id and app secret go into the record's userId and username fields, and null
     * becomes an empty string. Saving here puts the record in the store before uploadPendingErrors
     * queries it.
     */
    final void attachDeviceState(Activity activity, UploadErrorMessage uploadErrorMessage) {
        messageBuilder.setUserInfo(uploadErrorMessage.errorMessage,ErrorLogManager.getInstance().getConfig().getAppId(),ErrorLogManager.getInstance().getConfig().getAppSecret());
        uploadErrorMessage.deviceStateMessage = buildDeviceState(activity);
        uploadErrorMessage.save();
        Log.d("ErrorHandler", "set device state message");
    }

    /**
     * The record argument is not used: when an upload is due, every stored record is uploaded,
     * including the one just saved.
     */
    final void uploadIfDue(Activity activity, UploadErrorMessage uploadErrorMessage) {
        if (shouldUploadNow()) {
            uploadPendingErrors(activity);
            Log.d("ErrorHandler", "upload error message");
        }
    }

    /**
     * The throwable is dropped, and only a fixed message is written.
     */
    private static void logUploadException(Throwable e) {
        Log.d("ErrorHandler", "upload exception");
    }

    /**
     * Returns null when there is no config; otherwise returns the subscription, whose observer
     * receives the HttpUploader reply string on the main thread. Unlike the automatic path, this
     * one neither saves nor deletes the record.
     */
    public Subscription uploadWithSubscriber(
            final Activity activity, Observer<String> subscriber, UploadErrorMessage uploadErrorMessage) {
        if (ErrorLogManager.getInstance().getConfig() == null) return null;
        return Observable.just(uploadErrorMessage)
                .subscribeOn(Schedulers.io())
                .doOnNext(CollectMessagesAction.create(this, activity))
                .map(EncodeMessageAction.getInstance())
                .map(ManualUploadAction.getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fills device state, device details and app details on the record in memory only; nothing is
     * saved.
     */
    final void attachAllMessages(Activity activity, UploadErrorMessage uploadErrorMessage) {
        messageBuilder.setUserInfo(uploadErrorMessage.errorMessage,ErrorLogManager.getInstance().getConfig().getAppId(),ErrorLogManager.getInstance().getConfig().getAppSecret());
        uploadErrorMessage.deviceStateMessage = buildDeviceState(activity);
        uploadErrorMessage.deviceMessage = messageBuilder.buildDeviceMessage(activity);
        uploadErrorMessage.appMessage = messageBuilder.buildAppMessage(activity,ErrorLogManager.getInstance().getConfig().getClientId());
    }

    static String encodeMessage(UploadErrorMessage errorMessages) {
        return JsonUtils2.toJson(errorMessages);
    }

    /**
     * Posts the JSON to the configured URL and returns the reply; uploadAndDelete treats a null
     * reply as failure.
     */
    static String manualUpload(String errorMessage) {
        Log.d("ErrorHandler", "手动上报一条错误日志:\n" + errorMessage);
        return HttpUploader.getInstance().upload(ErrorLogManager.getInstance().getConfig().getUploadUrl(), errorMessage,false);
    }

    /**
     * The empty-string item is only a trigger so that flatMap runs the database query on an io
     * thread; each stored record then goes to uploadAndDelete.
     */
    public void uploadPendingErrors(Activity activity) {
        if (ErrorLogManager.getInstance().getConfig() == null) return;
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .flatMap(QueryPendingAction.create(this, activity))
                .observeOn(Schedulers.io())
                .subscribe(AutoUploadAction.create(this), PrintErrorAction.getInstance());
    }

    /**
     * The key argument is unused. Device and app details are built once and shared by every
     * record, and null is returned when no records are stored.
     */
    Observable queryPendingErrors(Activity activity, String key) {
        DeviceMessage deviceMessage = messageBuilder.buildDeviceMessage(activity);
        AppMessage appMessage = messageBuilder.buildAppMessage(activity,ErrorLogManager.getInstance().getConfig().getClientId());
        final List<UploadErrorMessage> uploadErrors = new Select().from(UploadErrorMessage.class).execute();
        if (uploadErrors == null || uploadErrors.size() == 0) return null;
        for (UploadErrorMessage u : uploadErrors) {
            u.deviceMessage = deviceMessage;
            u.appMessage = appMessage;
        }
        return Observable.from(uploadErrors);
    }

    /**
     * A non-null reply counts as success: the row is deleted and the upload time is recorded,
     * which restarts the daily window of strategy 1. On failure the row stays for the next run.
     */
    void uploadAndDelete(UploadErrorMessage uploadErrorMessage) {
        Log.d("ErrorHandler", "自动上报一条错误日志");
        String uploadErrorStr = JsonUtils2.toJson(uploadErrorMessage);
        Log.d("ErrorHandler", uploadErrorStr);
        if (HttpUploader.getInstance().upload(ErrorLogManager.getInstance().getConfig().getUploadUrl(), uploadErrorStr,false)!=null) {
            Log.d("ErrorHandler", "上报成功");
            uploadErrorMessage.delete();
            recordUploadTime();
        } else {
            Log.d("ErrorHandler", "上报失败");
        }
    }

    public void stopMonitors(Context context) {
        if (ErrorLogManager.getInstance().getConfig() == null) return;
        BatteryMonitor.getInstance().unregister(context);
        NetMonitor.getInstance().unregister(context);
        if (ErrorLogManager.getInstance().getConfig().isEnabled()) LocationMonitor.getInstance().stopUpdates();
    }

    /**
     * Fields are filled in order, so an exception stops at that field and leaves the later ones at
     * their defaults; the partly filled object is still returned.
     */
    public DeviceStateMessage buildDeviceState(Activity activity){
        DeviceStateMessage deviceStateMessage = new DeviceStateMessage();
        try {
            deviceStateMessage.memory = MemoryInfo.getMemory(activity);
            deviceStateMessage.battery = BatteryMonitor.getInstance().getBatteryLevel();
            // Index 0 goes to cpuTotal and index 1 to cpuProcess.
            final int[] usage = CpuMonitor.sampleUsage();
            deviceStateMessage.cpuTotal = usage[0];
            deviceStateMessage.cpuProcess = usage[1];
            deviceStateMessage.network = NetMonitor.getInstance().getNetworkType(activity);
            deviceStateMessage.carrier = NetMonitor.getInstance().getLocalAddress(activity);
            deviceStateMessage.location = LocationMonitor.getInstance().getCoordinates();
            deviceStateMessage.dns=NetMonitor.getInstance().getDns();
            deviceStateMessage.ip=NetMonitor.getInstance().getIp();
        } catch (Exception e) {
            e.printStackTrace();
        }
         return deviceStateMessage;
    }

    // Strategy 0 uploads every time, strategy 1 at most once a day.
    private boolean shouldUploadNow() {
        if (ErrorLogManager.getInstance().getConfig().getUploadStrategy() == 0)
            return true;
        if (ErrorLogManager.getInstance().getConfig().getUploadStrategy() == 1) {
            UploadTime uploadTime = new Select().from(UploadTime.class).executeSingle();
            if (uploadTime != null) {
                // Example: last upload at time T and now T plus 25 hours; 25 hours exceeds
                // INTERVAL_DAY (24 hours), so an upload is due, while at T plus 23 hours this
                // returns false.
                return System.currentTimeMillis() - uploadTime.lastUploadTime > AlarmManager.INTERVAL_DAY;
            }
            // No stored time means no successful upload has happened yet, so an upload is due.
            return true;
        }
        // Any strategy value other than 0 or 1 never uploads automatically.
        return false;
    }

    /**
     * Keeps at most one UploadTime row: all old rows are deleted before the new one is saved, so
     * executeSingle in shouldUploadNow reads the latest time.
     */
    private void recordUploadTime() {
        final List<UploadTime> uploadTimeList = new Select().from(UploadTime.class).execute();
        if (uploadTimeList != null && uploadTimeList.size() > 0) {
            for (UploadTime uploadTime : uploadTimeList) {
                uploadTime.delete();
            }
        }
        UploadTime uploadTime = new UploadTime();
        uploadTime.lastUploadTime = System.currentTimeMillis();
        uploadTime.save();
    }


    //---- Static Functions

    static void logException(Throwable e) {
        // Static bridge that lets LogExceptionAction reach the private logger.
        logUploadException(e);
    }

}
