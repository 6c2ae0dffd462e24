/*
 * An Android service that runs file downloads and reports each task's progress to other components
 * as broadcasts. Start intents are handed to CommonDownServiceHelper together with the shared task
 * map, the handler, a reusable intent and download options built on first use. Network changes
 * from NetWorkMonitor go to the helper's Wi-Fi, mobile or no-network handling. The downloader
 * calls back through IDataProcessListener, and each callback that is not skipped builds an Intent
 * whose action is the task id. That Intent is posted to a background HandlerThread, which sends it
 * as a broadcast. After a success callback leaves the task map empty, the service stops itself.
 */
package com.nd.smartcan.frame.downservice;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.format.Time;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.SelfException.DuplicateTaskException;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.process.DefaultDataProcessorForDownFile;
import com.nd.smartcan.frame.R;
import com.nd.smartcan.frame.util.NetWorkMonitor;
import com.nd.smartcan.frame.util.ServiceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.nd.smartcan.frame.downservice.CommonDownServiceConstant.*;

public final class CommonDownService extends Service implements IDataProcessListener {
    private static final String TAG = "CommonDownService";
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Maps a task id, made by generateTaskId from the remote URL and local path, to its DownBean;
     * the helper also uses this map. The synchronized wrapper makes single get, put and remove
     * calls atomic.
     */
    private final Map<String, DownBean> mTaskMap = Collections.synchronizedMap(new HashMap<>());
    //注册网络监听变化 主要用来处理网络变化状态
    private NetWorkMonitor.INetWorkStatusChangeListener listener;
    /**
     * Time in milliseconds of the last progress broadcast; together with mDelayTime it throttles
     * onNotifyProgress.
     */
    private long mCurTime = 0;
    /**
     * Minimum gap in milliseconds between progress broadcasts, taken from the latest start intent;
     * 0 lets every progress call through.
     */
    private long mDelayTime = 0;
    private DataProcessOptions mDataProcessOptions;
    /**
     * Reusable intent handed to the helper; it is set to null in onDestroy.
     */
    private Intent mIntent = new Intent();
    private final static String CHANNEL_ID = "com.nd.smartcan.frame.downservice.CommonDownService";

    /**
     * Built once on first call and cached, using a BaseFileDownLoader on the application context
     * and DefaultDataProcessorForDownFile.
     */
    public DataProcessOptions getDataProcessOptions() {
        if (mDataProcessOptions == null) {
            mDataProcessOptions = new DataProcessOptions.Builder().fileDownloader(new BaseFileDownLoader(this.getApplicationContext()))
                    .dataProcessor(new DefaultDataProcessorForDownFile()).build();
        }
        return mDataProcessOptions;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 8.0, for apps that target it, a service started in the foreground-service
        // way must call startForeground soon after starting, so a notification is posted on
        // CHANNEL_ID with the resource text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            Logger.d(TAG, "CommonDownService startForeground");
            ServiceUtils.startForeground(this, CHANNEL_ID, getResources().getString(R.string.smartcanframe_commondown_service_notify));
        }

        CommonDownServiceHelper.initializeDown(this);
        // The listener is created only once; its catch keeps a failure in dealNetChange from
        // reaching NetWorkMonitor.
        if (listener == null) {
            LogHandler.w(TAG, "initialize 注册网络监听变化 可用状态");
            listener = new NetWorkMonitor.INetWorkStatusChangeListener() {
                @Override
                public void onNetWorkChange(boolean connectedState) {
                    try {
                        LogHandler.w(TAG, "触发网络变化 当前网络是" + connectedState);
                        dealNetChange(connectedState);
                    } catch (Exception e) {
                        Logger.w(TAG, "网络变化处理异常 " + e.getMessage());
                    }
                }
            };
        }

        // Registered on every create and unregistered in onDestroy.
        NetWorkMonitor.instance().registerNetWorkStatusChangeInform(listener);
        // Broadcasts are sent from this background-priority thread's looper through DownHanlder,
        // not from the thread that delivers the download callbacks.
        mThread = new HandlerThread("send thread", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new DownHanlder(mThread.getLooper());
    }

    @TargetApi(5)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            CommonDownServiceHelper.dealWithOrder(intent, mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            // Each start intent overwrites the throttle; an intent without the extra resets it to
            // 0.
            mDelayTime = intent.getLongExtra(KEY_BROADCAST_TIME, 0);
        }
        // The base class returns START_STICKY for current target levels, so the system may restart
        // the service with a null intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients send start intents and listen for broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(listener);

            // Each task is stopped through the helper and the map is cleared. The calling thread
            // is then blocked for one second before the handler and thread are torn down.
            if (mTaskMap != null && mTaskMap.size() > 0) {
                for (String taskid : mTaskMap.keySet()) {
                    CommonDownServiceHelper.stopTask(mTaskMap.get(taskid));
                }
                mTaskMap.clear();
                Thread.sleep(1000);
            }
            if (mHandler != null) {
                // Pending broadcasts are discarded, and the null handler makes later callbacks
                // return at their first check.
                mHandler.removeMessages(CommonDownServiceConstant.SEND_BROADCAST_MSG);
                mHandler = null;
            }

            if (mThread != null) {
                // Quitting the looper also drops any messages still queued.
                mThread.quit();
                mThread = null;
            }

            mIntent = null;
        } catch (Exception e) {
            // Any failure here is only logged, so super.onDestroy still runs.
            Logger.w(TAG, "销毁服务出现异常，不影响功能，不用理会" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 处理网络状态变化
     *
     * @param connectedState
     */
    private void dealNetChange(boolean connectedState) {
        try {
            if (connectedState && ConnectivityManager.TYPE_WIFI == NetWorkMonitor.instance().getCurrentType()) {
                CommonDownServiceHelper.dealWifi(mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            } else if (connectedState && NetWorkMonitor.instance().getCurrentType() == ConnectivityManager.TYPE_MOBILE) {
                CommonDownServiceHelper.dealMobile(mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            } else {
                CommonDownServiceHelper.dealNetworkUnused(mTaskMap, mHandler, mIntent);
            }
        } catch (Exception e) {
            Logger.w(TAG, "注册网络监听变化 exception" + e.toString());
        }

    }

    /**
     * 实现此接口，处理进度通知
     *
     * @param progress   进度
     * @param totalCount 总进度
     */
    @TargetApi(3)
    @Override
    public void onNotifyProgress(String strRemoteUrl, String strLocalPath, boolean bFileFrame, long progress, long totalCount) {
        // The handler is null before onCreate and after onDestroy; callbacks arriving then are
        // dropped.
        if (mHandler == null) {
            return;
        }
        Time curTime = new Time();
        curTime.setToNow();
        // Example with mDelayTime 500 and the last send at 10,000 ms: a call at 10,300 is dropped
        // because 300 < 500. A call at 10,600 is sent and moves mCurTime to 10,600. The throttle
        // is shared across all tasks, not kept per task.
        if ((curTime.toMillis(true) - mCurTime) < mDelayTime) {
            return;
        }
        mCurTime = curTime.toMillis(true);
        Intent intent = new Intent();
        // The action is the task id, so a receiver can filter broadcasts for a single task.
        intent.setAction(CommonDownServiceHelper.generateTaskId(strRemoteUrl, strLocalPath));
        intent.putExtra(BROADCAST_STRING_REMOTE_URL, strRemoteUrl);
        intent.putExtra(BROADCAST_STRING_LOCAL_PATH, strLocalPath);
        intent.putExtra(BROADCAST_BOOL_ISDOWNFILE, bFileFrame);
        intent.putExtra(BROADCAST_LONG_PROGRESS, progress);
        intent.putExtra(BROADCAST_LONG_TOTAL, totalCount);
        intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.DOWNLOADING);
        Message message = mHandler.obtainMessage();
        message.what = SEND_BROADCAST_MSG;
        message.obj = intent;
        message.sendToTarget();
    }

    /**
     * 实现此接口，请求失败通知
     *
     * @param strRemoteUrl
     * @param strLocalPath
     * @param bFileFrame
     * @param e
     */
    @Override
    public void onNotifyPostFail(String strRemoteUrl, String strLocalPath, boolean bFileFrame, final Exception e) {
        if (mHandler == null) {
            return;
        }
        if (e != null) {
            Logger.w(TAG, e.getMessage());
        }
        String taskId = CommonDownServiceHelper.generateTaskId(strRemoteUrl, strLocalPath);
        Intent intent = new Intent();
        intent.setAction(taskId);
        // A stopped task is removed unless the failure is a DuplicateTaskException, in which case
        // the empty branch keeps the entry. Any other task stays in the map marked AUTO_PAUSE.
        if (mTaskMap.containsKey(taskId)) {
            DownBean taskbean = mTaskMap.get(taskId);
            if (taskbean != null) {
                // 已停止的任务移除（重复任务异常除外），其他任务置为自动暂停
                if (taskbean.getStatus() == DownBean.DOWN_STATUS.STOP) {
                    if (e != null && e instanceof DuplicateTaskException) {

                    } else {
                        CommonDownServiceHelper.removeTask(taskId, mTaskMap);
                    }
                } else {
                    taskbean.setStatus(DownBean.DOWN_STATUS.AUTO_PAUSE);
                }
            }
        }

        intent.putExtra(BROADCAST_STRING_REMOTE_URL, strRemoteUrl);
        intent.putExtra(BROADCAST_STRING_LOCAL_PATH, strLocalPath);
        intent.putExtra(BROADCAST_BOOL_ISDOWNFILE, bFileFrame);
        // Stored as a Serializable extra; it may be null when no exception was given.
        intent.putExtra(BROADCAST_BOOL_EXCEPTION, e);
        intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.FAIL);
        Message message = mHandler.obtainMessage();
        message.what = SEND_BROADCAST_MSG;
        message.obj = intent;
        message.sendToTarget();
    }

    /**
     * 实现此接口，开始执行数据处理
     *
     * @param strRemoteUrl
     * @param strLocalPath
     * @param bFileFrame
     */
    @Override
    public void onNotifyBeginExecute(String strRemoteUrl, String strLocalPath, boolean bFileFrame) {
        if (mHandler == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(CommonDownServiceHelper.generateTaskId(strRemoteUrl, strLocalPath));
        intent.putExtra(BROADCAST_STRING_REMOTE_URL, strRemoteUrl);
        intent.putExtra(BROADCAST_STRING_LOCAL_PATH, strLocalPath);
        intent.putExtra(BROADCAST_BOOL_ISDOWNFILE, bFileFrame);
        intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.BEGIN);
        Message message = mHandler.obtainMessage();
        message.what = SEND_BROADCAST_MSG;
        message.obj = intent;
        message.sendToTarget();
    }

    /**
     * 实现此接口，请求成功通知
     *
     * @param strRemoteUrl
     * @param strLocalPath
     * @param bFileFrame
     * @param result
     */
    @Override
    public void onNotifyPostExecute(String strRemoteUrl, String strLocalPath, boolean bFileFrame, Object result) {
        if (mHandler == null) {
            return;
        }
        String taskId = CommonDownServiceHelper.generateTaskId(strRemoteUrl, strLocalPath);
        Intent intent = new Intent();
        intent.setAction(taskId);
        //设置最后任务状态
        if (mTaskMap.containsKey(taskId)) {
            DownBean taskbean = mTaskMap.get(taskId);
            if (taskbean != null) {
                // 按任务状态设置广播状态，下载中或已停止的任务从列表移除
                if (taskbean.getStatus() == DownBean.DOWN_STATUS.AUTO_PAUSE) {
                    intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.AUTO_PAUSE);
                } else if (taskbean.getStatus() == DownBean.DOWN_STATUS.MANUAL_PAUSE) {
                    intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.MANUAL_PAUSE);
                } else if (taskbean.getStatus() == DownBean.DOWN_STATUS.STOP) {
                    intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.STOP);
                } else {
                    intent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.FINISH);
                }

                // Paused tasks stay in the map; only DOWNING and STOP entries are removed.
                if (taskbean.getStatus() == DownBean.DOWN_STATUS.DOWNING || taskbean.getStatus() == DownBean.DOWN_STATUS.STOP) {
                    CommonDownServiceHelper.removeTask(taskId, mTaskMap);
                }
            }
        }

        intent.putExtra(BROADCAST_STRING_REMOTE_URL, strRemoteUrl);
        intent.putExtra(BROADCAST_STRING_LOCAL_PATH, strLocalPath);
        intent.putExtra(BROADCAST_BOOL_ISDOWNFILE, bFileFrame);

        Message message = mHandler.obtainMessage();
        message.what = SEND_BROADCAST_MSG;
        message.obj = intent;
        message.sendToTarget();
        try {
            //如果任务列表没有任务了 先停止服务
            if (mTaskMap != null && mTaskMap.size() == 0) {
                Logger.w(TAG, "stopSelf");
                stopSelf();
            }
        } catch (Exception e) {
            Logger.w(TAG, "stopSelf e :" + e.getMessage());
        }
    }


    /**
     * Runs on mThread's looper; messages whose what is not SEND_BROADCAST_MSG are ignored.
     */
    private final class DownHanlder extends Handler {

        public DownHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_BROADCAST_MSG) {
                try {
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        // Any exception from sending is logged and the message is dropped.
                        CommonDownService.this.sendBroadcast((Intent) msg.obj);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "发送广播失败--" + e.toString());
                }
            }
        }
    }

}
