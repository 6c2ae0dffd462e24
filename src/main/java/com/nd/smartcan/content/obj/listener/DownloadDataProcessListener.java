package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the engine's events of one download to every listener added for it. */
public class DownloadDataProcessListener implements IDataProcessListener {
    private final List<IDownLoadProcessListener> mListeners = new CopyOnWriteArrayList<IDownLoadProcessListener>();

    public void addProcessListener(IDownLoadProcessListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeProcessListener(IDownLoadProcessListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownload) {
        for (IDownLoadProcessListener l : mListeners) {
            l.onNotifyBeginExecute(remoteUrl, localPath);
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String localPath, boolean isDownload, long progress, long total) {
        for (IDownLoadProcessListener l : mListeners) {
            l.onNotifyProgress(remoteUrl, localPath, progress, total);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownload, Object result) {
        for (IDownLoadProcessListener l : mListeners) {
            l.onNotifyPostExecute(remoteUrl, localPath);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownload, Exception e) {
        for (IDownLoadProcessListener l : mListeners) {
            l.onNotifyFail(remoteUrl, e);
        }
    }
}
