/*
 * Routes Gensee download and VOD callbacks to the GenseeRecordDownloadTask registered for each
 * vodId. One lazily created shared instance keeps a map from vodId to task, so register() must run
 * before a download's callbacks arrive or they are dropped. Callbacks for unknown vodIds are
 * ignored. onDLFinish forgets the task after forwarding to it, while every other callback leaves
 * the registration in place until clear().
 */
package com.nd.android.lesson.download;

import com.gensee.download.VodDownLoader;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.vod.VodSite;

import java.util.HashMap;
import java.util.List;

public class DownloadCallbackManager implements VodDownLoader.OnDownloadListener, VodSite.OnVodListener {
    private static DownloadCallbackManager instance;
    /**
     * Keyed by vodId; registering the same vodId again replaces the earlier task, so only the
     * latest one receives callbacks.
     */
    private HashMap<String, GenseeRecordDownloadTask> listeners = new HashMap<>();


    private DownloadCallbackManager() {
    }


    public static DownloadCallbackManager getInstance() {
        if (instance == null)
            instance = new DownloadCallbackManager();
        return instance;
    }


    public void register(String vodId, GenseeRecordDownloadTask task) {
        listeners.put(vodId, task);
    }


    @Override
    public void onDLPrepare(String vodId) {

    }


    @Override
    public void onDLFinish(String vodId, String localPath) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onDLFinish(vodId, localPath);
        }
        // Removal happens even when no task was found; a later callback for the same vodId is then
        // ignored unless the vodId is registered again.
        listeners.remove(vodId);
    }


    @Override
    public void onDLPosition(String vodId, int position) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onDLPosition(vodId, position);
        }
    }


    @Override
    public void onDLStart(String vodId) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onDLStart(vodId);
        }
    }


    @Override
    public void onDLStop(String vodId) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onDLStop(vodId);
        }
    }


    @Override
    public void onDLError(String vodId, int err) {
        // An error does not unregister the task, so later callbacks for that vodId still reach it.
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onDLError(vodId, err);
        }
    }


    @Override
    public void onChatHistory(String vodId, List<ChatMsg> msgList, int msgTime, boolean replayFinished) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onChatHistory(vodId, msgList, msgTime, replayFinished);
        }
    }


    @Override
    public void onQaHistory(String vodId, List<QAMsg> msgList, int msgTime, boolean replayFinished) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onQaHistory(vodId, msgList, msgTime, replayFinished);
        }
    }


    @Override
    public void onVodDetail(VodObject vodObject) {

    }


    /**
     * No vodId arrives with this error, so it cannot be matched to a task and is not forwarded.
     */
    @Override
    public void onVodErr(int errCode) {

    }


    @Override
    public void onVodObject(String vodId) {
        GenseeRecordDownloadTask task = listeners.get(vodId);
        if (task != null) {
            task.onVodObject(vodId);
        }
    }


    /**
     * Drops all registrations; any callbacks arriving afterwards find no task and are ignored.
     */
    public void clear() {
        listeners.clear();
    }
}
