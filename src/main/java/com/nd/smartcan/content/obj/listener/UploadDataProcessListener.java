package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the engine's events of one upload (result: the new Dentry) to every listener added for it. */
public class UploadDataProcessListener implements IDataProcessListener {
    private final List<IUploadProcessListener> mListeners = new CopyOnWriteArrayList<IUploadProcessListener>();

    public void addProcessListener(IUploadProcessListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeProcessListener(IUploadProcessListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownload) {
        for (IUploadProcessListener l : mListeners) {
            l.onNotifyBeginExecute(localPath);
        }
    }

    @Override
    public void onNotifyProgress(String remoteUrl, String localPath, boolean isDownload, long progress, long total) {
        for (IUploadProcessListener l : mListeners) {
            l.onNotifyProgress(localPath, progress, total);
        }
    }

    @Override
    public void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownload, Object result) {
        Dentry dentry = result instanceof Dentry ? (Dentry) result : null;
        for (IUploadProcessListener l : mListeners) {
            l.onNotifyPostExecute(localPath, dentry);
        }
    }

    @Override
    public void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownload, Exception e) {
        for (IUploadProcessListener l : mListeners) {
            l.onNotifyFail(localPath, e);
        }
    }
}
