/*
 * Sends the engine's upload events to each registered IUploadProcessListener under a task id built
 * from the engine's remote path, local path and direction. Registration and dispatch may happen on
 * different threads.
 */
package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the engine's events of one upload to every listener added for it, under the task id. */
public class UploadDataProcessListener implements IDataProcessListener {
    /**
     * Copy-on-write: dispatch loops walk a snapshot, so listener changes during an event neither
     * throw nor affect that event.
     */
    public final List<IUploadProcessListener> listenerList = new CopyOnWriteArrayList<IUploadProcessListener>();

    /**
     * Null and equal listeners already present are skipped, so one listener is called at most once
     * per event.
     */
    public void addProcessListener(IUploadProcessListener listener) {
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeProcessListener(IUploadProcessListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Uses the same DefaultKeyGenerator call as UploadCoverDataProcessorByToken. With isDownload
     * false and the same paths, this id equals the one on its task record.
     */
    private static String taskId(String remoteUrl, String localPath, boolean isDownload) {
        return new DefaultKeyGenerator().generate(remoteUrl, localPath, isDownload);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownload) {
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyBeginExecute(taskId(remoteUrl, localPath, isDownload));
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String localPath, boolean isDownload, long progress, long total) {
        for (IUploadProcessListener l : listenerList) {
            // Speed is fixed at 0.0F, meaning not measured.
            l.onNotifyProgress(taskId(remoteUrl, localPath, isDownload), progress, total, 0.0F);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownload, Object result) {
        for (IUploadProcessListener l : listenerList) {
            l.onNotifyPostExecute(taskId(remoteUrl, localPath, isDownload), result);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownload, Exception e) {
        for (IUploadProcessListener l : listenerList) {
            // The engine's post-fail event is renamed to onNotifyFail.
            l.onNotifyFail(taskId(remoteUrl, localPath, isDownload), e);
        }
    }
}
