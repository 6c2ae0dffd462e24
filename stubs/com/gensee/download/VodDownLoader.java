// Stand-in for the Gensee live/VOD SDK's VodDownLoader (vendor SDK, not served by any registry): only the
// members the app calls. There is no recording service here:
// download answers 4 (target does not exist) and no callback is ever made.
package com.gensee.download;

import android.content.Context;

public class VodDownLoader {

    /** Told about the progress of a recording download, by vod id. */
    public interface OnDownloadListener {
        void onDLPrepare(String vodId);

        void onDLFinish(String vodId, String localPath);

        void onDLPosition(String vodId, int percent);

        void onDLStart(String vodId);

        void onDLStop(String vodId);

        void onDLError(String vodId, int errCode);
    }

    private final OnDownloadListener listener;
    private final String saveDir;

    private VodDownLoader(OnDownloadListener listener, String saveDir) {
        this.listener = listener;
        this.saveDir = saveDir;
    }

    public static VodDownLoader instance(Context context, OnDownloadListener listener, String saveDir) {
        return new VodDownLoader(listener, saveDir);
    }

    public static VodDownLoader instance(Context context, String ownerId, OnDownloadListener listener, String saveDir) {
        return new VodDownLoader(listener, saveDir);
    }

    public void setAutoDownloadNext(boolean autoNext) {
    }

    /** 0 started, 1 queued already, 2 busy, 3 storage error, 4 target does not exist, 5 no param, 6 no url. */
    public int download(String vodId) {
        return 4;
    }

    public void stop(String vodId) {
    }

    public void delete(String vodId) {
    }

    public void release() {
    }
}
