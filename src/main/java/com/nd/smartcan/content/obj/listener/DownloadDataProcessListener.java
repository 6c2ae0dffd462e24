/*
 * Sends the engine's download events to each registered IDownLoadProcessListener. It turns the
 * engine's (remoteUrl, localPath, isDownload) triple into a task id for every call. Listeners can
 * be added or removed from any thread while events are being sent.
 */
package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the engine's events of one download to every listener added for it, under the task id. */
public class DownloadDataProcessListener implements IDataProcessListener {
    /**
     * Copy-on-write: each loop walks a snapshot. A listener removed during dispatch can still get
     * that event, and adding one never throws ConcurrentModificationException.
     */
    public final List<IDownLoadProcessListener> listenerList = new CopyOnWriteArrayList<IDownLoadProcessListener>();

    /**
     * Null and already registered listeners are ignored. contains compares with equals.
     */
    public void addProcessListener(IDownLoadProcessListener listener) {
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeProcessListener(IDownLoadProcessListener listener) {
        listenerList.remove(listener);
    }

    /**
     * A new DefaultKeyGenerator is made per call. The result is recomputed for each listener of
     * each event.
     */
    private static String taskId(String remoteUrl, String localPath, boolean isDownload) {
        return new DefaultKeyGenerator().generate(remoteUrl, localPath, isDownload);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownload) {
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyBeginExecute(taskId(remoteUrl, localPath, isDownload));
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String localPath, boolean isDownload, long progress, long total) {
        for (IDownLoadProcessListener l : listenerList) {
            // The engine reports no speed, so listeners always get 0.0F, which the interface reads
            // as not measured.
            l.onNotifyProgress(taskId(remoteUrl, localPath, isDownload), progress, total, 0.0F);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownload, Object result) {
        for (IDownLoadProcessListener l : listenerList) {
            l.onNotifyPostExecute(taskId(remoteUrl, localPath, isDownload), result);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownload, Exception e) {
        for (IDownLoadProcessListener l : listenerList) {
            // The engine's post-fail event arrives here as onNotifyFail, with the exception passed
            // through unchanged.
            l.onNotifyFail(taskId(remoteUrl, localPath, isDownload), e);
        }
    }
}
