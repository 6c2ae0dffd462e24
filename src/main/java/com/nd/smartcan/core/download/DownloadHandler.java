/*
 * Wraps the platform DownloadManager so callers can enqueue URL downloads and learn each outcome
 * through one DownloadListener. Each enqueue stores the returned download id in downloadQueue. The
 * completion receiver is registered when the first id goes into an empty queue, and it unregisters
 * itself once the queue drains. For a queued id, the receiver removes the id, queries its status
 * and calls onDownloadFinished with the local URI or onDownloadFailed with a code. One shared
 * instance is created lazily through getInstance.
 */
package com.nd.smartcan.core.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.File;
import java.util.ArrayList;

public class DownloadHandler {

    private static final String TAG = "DownloadHandler";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DownloadHandler sInstance;
    private DownloadListener listener;
    private DownloadManager manager;
    private Context context;
    /**
     * Ids of enqueued downloads not yet reported; created on the first enqueue, and its empty
     * state decides when the receiver is registered and unregistered.
     */
    private ArrayList<Long> downloadQueue;

    /**
     * Only the first call builds the instance; the context and listener passed on later calls are
     * not used.
     */
    public static DownloadHandler getInstance(Context context,DownloadListener listener){
        if(sInstance == null){
            synchronized (DownloadHandler.class){
                if(sInstance == null){
                    sInstance = new DownloadHandler(context,listener);
                }
            }
        }
        return sInstance;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private DownloadHandler(Context context,DownloadListener listener){
        if(null == context || null == context.getApplicationContext()){
            Logger.w(TAG,"null == context || null == context.getApplicationContext()");
            return;
        }
        this.context = context.getApplicationContext();
        this.listener = listener;

        manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private String getFilename(String url){
        if(TextUtils.isEmpty(url))
            return "";

        url = url.replace("\\","/").toLowerCase().trim();
        int index = url.lastIndexOf("/");
        if(index < 0)
            return "";

        return url.substring(index+1);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void startNewDownloadTask(String url,String notificationTitle) throws ResourceException {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        if(!TextUtils.isEmpty(notificationTitle)){
            req.setTitle(notificationTitle);
        }

        long uid = manager.enqueue(req);
        if(null == downloadQueue){
            downloadQueue = new ArrayList<>();
        }

        // Registering only for the first id keeps a single registration however many downloads run
        // at once.
        if(downloadQueue.size() == 0){
            context.registerReceiver(downloadReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        downloadQueue.add(uid);
    }

    private File getSDPath(){
        return Tools.getSDRootDir();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void startNewDownloadTask(Context applicationContext,String url,String notificationTitle) throws ResourceException {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

        // The given context replaces the stored one, so the registration below goes through it.
        this.context = applicationContext;

        // Only when an SD root is reported is the file sent to the app's external files directory,
        // under the name from getFilename; otherwise no destination is set on the request.
        if(getSDPath() != null) {
            req.setDestinationInExternalFilesDir(applicationContext, null, getFilename(url));
        }

        if(!TextUtils.isEmpty(notificationTitle)){
            req.setTitle(notificationTitle);
        }

        long uid = manager.enqueue(req);
        if(null == downloadQueue){
            downloadQueue = new ArrayList<>();
        }

        if(downloadQueue.size() == 0){
            this.context.registerReceiver(downloadReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        downloadQueue.add(uid);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void startNewDownloadTask(String url) throws ResourceException {
        startNewDownloadTask(url,null);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    BroadcastReceiver downloadReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == downloadQueue) return;

            // A missing extra reads as -1, and the contains check passes over ids this handler did
            // not enqueue.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            if(downloadQueue.contains(downloadId)){
                //此次是我们的下载任务完成
                downloadQueue.remove(downloadId);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = manager.query(query);
                // An empty cursor means the system has no row for the id and is reported as
                // failure code -1; otherwise any status but STATUS_SUCCESSFUL is passed to
                // onDownloadFailed as is.
                if(cursor.moveToFirst()){

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if(DownloadManager.STATUS_SUCCESSFUL == status){
                        String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if(null != listener)
                            listener.onDownloadFinished(filePath);
                    }else{
                        if(null != listener)
                            listener.onDownloadFailed(status);
                    }
                }else{
                    if(null != listener)
                        listener.onDownloadFailed(-1);
                }

            }

            // The receiver's own context argument is used to unregister once nothing is pending; a
            // later enqueue registers it again.
            if(downloadQueue.size() == 0){
                context.unregisterReceiver(this);
            }
        }
    };

    /**
     * Unregisters the completion receiver through the given context and drops the stored context.
     */
    public void destory(Context applicationContext) {
        applicationContext.unregisterReceiver(downloadReceiver);
        context = null;
    }
}
