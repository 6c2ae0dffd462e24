/*
 * Builds download-event extras in a Bundle through chained calls and sends them as a local
 * broadcast, and its static helpers read the same keys back on the receiving side. Each event
 * method writes the action key, the task id and any payload. send wraps the bundle in an Intent
 * with the service action string and posts it through LocalBroadcastManager. Receivers check
 * isDownloadIntent, pick the event with the isXxxEvent predicates, and read values with the
 * getters, whose defaults cover keys the event did not set.
 */
package com.nd.hy.android.download.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.hy.android.download.core.data.model.DownloadStatus;

/**
 * 下载状态动作发送器，发送指定下载动作事件，配合LocalBroadcastManager进行接收
 */
public class DownloadEventBroadcaster {

    /**
     * Keeps every key written so far until the instance is dropped, so a second event method on
     * the same instance replaces the action key but keeps earlier payload keys such as progress or
     * error message.
     */
    private Bundle extras;

    public DownloadEventBroadcaster() {
        extras = new Bundle();
    }

    /**
     * Shared by every event method and private, so a task id is only ever set together with an
     * event key.
     */
    private DownloadEventBroadcaster setTaskId(long taskId) {
        extras.putLong("actionTaskId", taskId);
        return this;
    }

    public DownloadEventBroadcaster addEvent(long taskId) {
        extras.putString("actionKey", "eventAdd");
        setTaskId(taskId);
        return this;
    }

    public DownloadEventBroadcaster startEvent(long taskId, int progress) {
        extras.putString("actionKey", "eventStart");
        extras.putInt("actionTaskProgress", progress);
        setTaskId(taskId);
        return this;
    }

    public DownloadEventBroadcaster preparedEvent(long taskId) {
        extras.putString("actionKey", "eventPrepared");
        setTaskId(taskId);
        return this;
    }

    /**
     * Stores the status by enum name so getPauseStatus can rebuild it with valueOf; a null status
     * throws NullPointerException here.
     */
    public DownloadEventBroadcaster pauseEvent(long taskId, DownloadStatus status) {
        extras.putString("actionKey", "eventPause");
        extras.putString("actionPauseStatus", status.name());
        setTaskId(taskId);
        return this;
    }


    public DownloadEventBroadcaster errorEvent(long taskId, String errorMsg) {
        extras.putString("actionKey", "eventError");
        extras.putString("actionErrorMsg", errorMsg);
        setTaskId(taskId);
        return this;
    }

    public DownloadEventBroadcaster completedEvent(long taskId) {
        extras.putString("actionKey", "eventCompleted");
        setTaskId(taskId);
        return this;
    }

    public DownloadEventBroadcaster progressEvent(long taskId, int progress) {
        extras.putString("actionKey", "eventProgress");
        setTaskId(taskId);
        extras.putInt("actionTaskProgress", progress);
        return this;
    }

    public DownloadEventBroadcaster waitEvent(long taskId) {
        extras.putString("actionKey", "eventWait");
        setTaskId(taskId);
        return this;
    }

    /**
     * The value passed in is stored as is under the speed key; getTaskSpeed returns 0 when an
     * event did not set it.
     */
    public DownloadEventBroadcaster speedEvent(long taskId, long downloadSize) {
        extras.putString("actionKey", "eventSpeed");
        setTaskId(taskId);
        extras.putLong("actionTaskSpeed", downloadSize);
        return this;
    }

    public DownloadEventBroadcaster deletedEvent(long taskId) {
        extras.putString("actionKey", "eventDeleted");
        setTaskId(taskId);
        return this;
    }

    public DownloadEventBroadcaster reDownloadEvent(long taskId) {
        extras.putString("actionKey", "eventReDownload");
        setTaskId(taskId);
        return this;
    }

    /**
     * The Intent carries only the action string and the extras, and LocalBroadcastManager delivers
     * it inside this process to receivers registered for that action; the same instance can be
     * sent again with its bundle unchanged.
     */
    public void send(Context context) {
        Intent intent = new Intent("com.nd.hy.android.component.download.DownloadService");
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Compares the action exactly with the string used in send; an intent whose action is null
     * throws here instead of returning false.
     */
    public static boolean isDownloadIntent(Intent intent) {
        return intent != null && intent.getAction().equals("com.nd.hy.android.component.download.DownloadService");
    }

    /**
     * Returns null when the bundle has no action key, and each isXxxEvent predicate below then
     * throws NullPointerException, so call them only on extras written by send.
     */
    public static String getEventKey(Bundle extras) {
        return extras.getString("actionKey");
    }

    public static boolean isAddEvent(Bundle extras) {
        return getEventKey(extras).equals("eventAdd");
    }

    public static boolean isStartEvent(Bundle extras) {
        return getEventKey(extras).equals("eventStart");
    }

    public static boolean isPreparedEvent(Bundle extras) {
        return getEventKey(extras).equals("eventPrepared");
    }

    public static boolean isPauseEvent(Bundle extras) {
        return getEventKey(extras).equals("eventPause");
    }

    public static boolean isErrorEvent(Bundle extras) {
        return getEventKey(extras).equals("eventError");
    }

    public static boolean isCompletedEvent(Bundle extras) {
        return getEventKey(extras).equals("eventCompleted");
    }

    public static boolean isProgressEvent(Bundle extras) {
        return getEventKey(extras).equals("eventProgress");
    }

    public static boolean isWaitEvent(Bundle extras) {
        return getEventKey(extras).equals("eventWait");
    }

    public static boolean isSpeedEvent(Bundle extras) {
        return getEventKey(extras).equals("eventSpeed");
    }

    public static boolean isDeletedEvent(Bundle extras) {
        return getEventKey(extras).equals("eventDeleted");
    }

    public static boolean isReDownloadEvent(Bundle extras) {
        return getEventKey(extras).equals("eventReDownload");
    }

    /**
     * Returns -1 when no task id is present, which no event built by this class leaves out.
     */
    public static long getTaskId(Bundle extras) {
        return extras.getLong("actionTaskId", -1L);
    }

    /**
     * Only start and progress events set progress, so every other event reads back -1 here.
     */
    public static int getTaskProgress(Bundle extras) {
        return extras.getInt("actionTaskProgress", -1);
    }

    public static long getTaskSpeed(Bundle extras) {
        return extras.getLong("actionTaskSpeed", 0L);
    }

    public static String getErrorMsg(Bundle extras) {
        return extras.getString("actionErrorMsg");
    }

    /**
     * valueOf throws when the pause status is missing or is not a DownloadStatus name, so call
     * this only after isPauseEvent has returned true.
     */
    public static DownloadStatus getPauseStatus(Bundle extras) {
        return DownloadStatus.valueOf(extras.getString("actionPauseStatus"));
    }
}
