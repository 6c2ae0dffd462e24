/*
 * Static helpers that run a download service over a caller-owned map of DownBean entries, keyed by
 * "url||path" task ids. initializeDown configures the DataTransfer singleton, and the other
 * methods send their downloads to it. dealWithOrder reads an incoming Intent, finds or creates the
 * matching bean, then starts, pauses, stops or removes it according to the order code. dealWifi,
 * dealMobile and dealNetworkUnused walk the whole map on network changes and move beans between
 * DOWNING and AUTO_PAUSE. Status changes are reported as Handler messages with what = 100, each
 * carrying an Intent built by getNewIntent.
 */
package com.nd.smartcan.frame.downservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.DataTransferConfiguration;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.downservice.DownBean.DOWN_STATUS;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 文件下载业务封装
 *
 */
public final class CommonDownServiceHelper {
    private final static String TAG = "CommonDownServiceHelper";

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private CommonDownServiceHelper() {
    }

    /**
     * 判断当前下载是否是有效参数
     *
     * @param downUrl URL地址
     * @param localPath 本地路径
     * @return
     *          true:有效，
     *          false:无效
     */
    public static boolean isValidData(String downUrl, String localPath) {
        // b is true when either value is null or "", so it means invalid; the method returns its
        // negation and logs the result at warn level.
        boolean b = TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localPath);
        Logger.w(TAG, "判断当前下载数据是否有效" + (!b));

        return !b;
    }

    /**
     * 生成唯一标识码
     *
     * @param downUrl URL地址
     * @param localPath 本地路径
     * @return 唯一标识码
     */
    public static String generateTaskId(String downUrl, String localPath) {
        // Example: url "u" and path "p" give "u||p". A null part is concatenated as the text
        // "null". The result is the key in downList and the action of every broadcast Intent for
        // the task.
        return downUrl + "||" + localPath;
    }

    /**
     * 获取动作值
     *
     * @param intent
     * @return 动作值
     */
    public static String getOrderCode(Intent intent) {
        // A null intent yields null, which dealWithOrder treats as "no order": the task is only
        // looked up or registered.
        if (null == intent) {
            return null;
        }

        return intent.getStringExtra("key_down_order_code");
    }

    /**
     * 得到唯一码
     *
     * @param intent
     *
     * @return 唯一码
     */
    public static String getTaskId(Intent intent) {
        if (null == intent) {
            return null;
        }
        // dealWithOrder looks tasks up by this extra, but a newly created bean is stored under the
        // id generated from its url and path. The two agree only when the sender put that same
        // value into this extra.
        return intent.getStringExtra("key_down_order_task_id");
    }

    /**
     * 解析创建下载任务
     *
     * @param intent
     * @return
     *      下载数据
     *
     */
    public static DownBean parseCreateOrder(Intent intent) {
        if (null == intent) {
            return null;
        }

        String downUrl = intent.getStringExtra("key_remote_down_url");
        String localPath = intent.getStringExtra("key_remote_down_file_path");
        boolean isDownInNotWifi = intent.getBooleanExtra("key_is_down_in_not_wifi", false);

        // The id is computed before validation and is discarded when the data turns out to be
        // invalid.
        String taskId = CommonDownServiceHelper.generateTaskId(downUrl, localPath);

        boolean b = CommonDownServiceHelper.isValidData(downUrl, localPath);
        if (b) {
            DownBean data = new DownBean();

            data.setDownInNotWifi(isDownInNotWifi);
            data.setDownUrl(downUrl);
            data.setLocalPath(localPath);
            data.setTaskId(taskId);
            // New beans start in WAIT, which dealWifi and dealMobile treat as eligible to start.
            data.setStatus(DOWN_STATUS.WAIT);

            return data;
        }

        // For a missing url or path the result is null; dealWithOrder then logs and returns false.
        return null;
    }

    /**
     * 下载列表存在判断
     *
     * @param taskId 当前下载唯一码
     * @param downList 下载列表
     * @return
     *     true: 存在，
     *     false: 不存在
     */
    public static boolean isExistTask(String taskId, Map<String, DownBean> downList) {
        //参数校验
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        // An empty map short-circuits to false, which is the same answer containsKey would give.
        if ((downList == null) || (downList.isEmpty())) {
            return false;
        }

        return downList.containsKey(taskId);
    }

    /**
     * 设置下载状态
     *
     * @param taskId 当前下载唯一码
     * @param downList 下载列表
     * @param status 下载状态
     * @return
     *     true: 成功，
     *     false: 失败
     */
    public static boolean setTaskStatus(String taskId, Map<String, DownBean> downList, DOWN_STATUS status) {
        // A null status is rejected before the lookup, so this method never stores a null status
        // in a bean.
        if (null == status) {
            return false;
        }

        boolean exist = CommonDownServiceHelper.isExistTask(taskId, downList);
        if (exist == true) {
            DownBean db = downList.get(taskId);
            // This guards against a key that is mapped to a null value.
            if (null != db) {
            	db.setStatus(status);
                return true;
            }
        }

        return false;
    }

    /**
     * 下载移除
     *
     * @param taskId 当前下载唯一码
     * @param downList 下载列表
     * @return
     *     true: 成功，
     *     false: 失败
     */
    public static boolean removeTask(String taskId, Map<String, DownBean> downList) {
        boolean exist = CommonDownServiceHelper.isExistTask(taskId, downList);
        if (exist == true) {
        	// Only the map entry is dropped; the transfer keeps running. The DownBean overload
        	// below stops the download first.
        	downList.remove(taskId);

            return true;
        }

        return false;
    }

    /**
     * 添加下载
     *
     * @param DownBean 当前下载数据
     * @param downList 下载列表
     * @return
     *     true: 成功，
     *     false: 失败
     */
    public static boolean addTask(DownBean DownBean, Map<String, DownBean> downList) {
        if ((null == DownBean) || (null == downList)) {

            return false;
        }

        // A duplicate id leaves the existing entry in place and returns false. dealWithOrder
        // ignores this result.
        boolean exist = CommonDownServiceHelper.isExistTask(DownBean.getTaskId(), downList);
        if (exist == true) {
            return false;
        }

        downList.put(DownBean.getTaskId(), DownBean);
        return true;
    }

    /**
     * 开始下载
     *
     * @param DownBean 当前下载数据
     * @param idpl 下载监听器
     * @param options 下载属性
     * @return
     *     true: 成功，
     *     false: 失败
     *
     */
    public static boolean startTask(DownBean DownBean, IDataProcessListener idpl, DataProcessOptions options) {
        if (null == DownBean) {
            return false;
        }

        // The id returned by downFile is kept as downManagerId, which stop() later uses to address
        // the transfer. An IllegalStateException sets START_FAIL, which the network handlers
        // retry. Any other exception propagates and leaves the status unchanged.
        try {
            DownBean.setDownManagerId(DataTransfer.getInstance().downFile(
                    DownBean.getDownUrl(),
                    DownBean.getLocalPath(),
                    idpl,
                    options));
        } catch (IllegalStateException e) {

            DownBean.setStatus(DOWN_STATUS.START_FAIL);

            return false;
        }

        // DOWNING is set only after downFile returns, so a failed start never shows as running.
        DownBean.setStatus(DOWN_STATUS.DOWNING);

        return true;
    }

    /**
     * 停止下载
     *
     * @param DownBean 当前下载数据
     * @return
     *     true: 成功，
     *     false: 失败
     *
     */
    public static boolean stopTask(DownBean DownBean) {
        if (null == DownBean) {
            return false;
        }
        // This passes false to stop(), while the removing overload passes true. The bean stays in
        // the map as STOP, and all three network handlers skip that status.
        DataTransfer.getInstance().stop(DownBean.getDownManagerId(), false);
        DownBean.setStatus(DOWN_STATUS.STOP);

        return true;
    }

    /**
     * 停止并删除下载任务
     *
     * @param DownBean 当前下载数据
     * @param downList 下载列表
     * @return
     *     true: 成功，
     *     false: 失败
     */
    public static boolean removeTask(DownBean DownBean, Map<String, DownBean> downList) {
        if (null == DownBean) {
            return false;
        }

        // This returns true even when the task id is not in the map, because the inner removeTask
        // result is ignored.
        DataTransfer.getInstance().stop(DownBean.getDownManagerId(), true);
        CommonDownServiceHelper.removeTask(DownBean.getTaskId(), downList);

        return true;
    }

    /**
     * 暂停下载
     *      业务层暂停使用
     *
     * @param DownBean 当前下载数据
     * @param isAutoPause 是否是自动暂停
     * @return
     *      true 成功
     *      false 失败
     *
     */
    public static boolean pauseTask(DownBean DownBean, boolean isAutoPause) {
        if (null == DownBean) {
            return false;
        }

        DataTransfer.getInstance().stop(DownBean.getDownManagerId(), false);
        // The flag separates network-driven pauses (AUTO_PAUSE, resumed by dealWifi and
        // dealMobile) from user pauses (MANUAL_PAUSE, which those handlers leave alone).
        if (isAutoPause) {
        	DownBean.setStatus(DOWN_STATUS.AUTO_PAUSE);
        } else {
        	DownBean.setStatus(DOWN_STATUS.MANUAL_PAUSE);
        }

        return true;
    }

    /**
     * 初始化
     *
     * @param context
     * @return
     *      true 成功
     *      false 失败
     *
     */
    public static boolean initializeDown(Context context) {
        if (null == context) {
            return false;
        }
        //初始化下载器
        DataTransferConfiguration config = new DataTransferConfiguration.Builder(context)
                .fileDownloader(new BaseFileDownLoader(context))
                .handler(new Handler())
                .threadPoolSize(5)
                .build();
        // The config uses BaseFileDownLoader, a pool of 5 threads and a Handler created on the
        // calling thread. An Android Handler needs a Looper on that thread, so this should be
        // called from one that has one. This call must happen before any task is started.
        DataTransfer.getInstance().init(config);

        Logger.i(TAG, "初始化下载");

        return true;
    }

    /**
     * @param intent 传入的intent
     * @param downList 下载对象列表
     * @param idpl 下载监听器
     * @param handler 消息处理器
     * @param broadCastIntent 广播信息
     * @param options 下载属性
     * @return
     *      true 成功
     *      false 失败
     *
     */
    public static boolean dealWithOrder(
            Intent intent,
            Map<String, DownBean> downList,
            IDataProcessListener idpl,
            Handler handler, Intent broadCastIntent, DataProcessOptions options) {
        if ((null == intent) || (null == downList)) {
            Logger.e(TAG, "dealWithOrder:参数不能为null.");
            return false;
        }

        DownBean db = null;
        String taskId = CommonDownServiceHelper.getTaskId(intent);

        boolean isExistInDownList = false;

        // An existing entry is reused as is; the create extras (url, path, wifi flag) in the
        // intent are not reread for it.
        if (downList.containsKey(taskId)) {
            db = downList.get(taskId);

            isExistInDownList = true;
        } else {
            db = CommonDownServiceHelper.parseCreateOrder(intent);

            // db is used below even when addTask rejected it, for example because the generated id
            // was already present.
            CommonDownServiceHelper.addTask(db, downList);
        }

        if (null == db) {
            Logger.e(TAG, "dealWithOrder:db =null.");
            return false;
        }

        // Each branch compares against a distinct literal, so at most one applies. An unknown
        // code, like a null one, ends with true after the task has been registered.
        String code = CommonDownServiceHelper.getOrderCode(intent);
        if (code != null) {
            Logger.d(TAG, "dealWithOrder:orderCoder=" + code);
            if (TextUtils.equals(code, "value_order_code_status_create")) {
                //如果已存在
                if (isExistInDownList == true) {
                    // A create order for a task that is already DOWNING returns without calling
                    // downFile a second time. An existing task in any other status (paused,
                    // stopped, failed) is restarted.
                    if (db.getStatus() == DOWN_STATUS.DOWNING) {
                        return true;
                    }
                }

                boolean b = startTask(db, idpl, options);
                if (b == false) {
                    // Only failure is broadcast here: the status is START_FAIL, so the message
                    // carries BEGIN_FAIL. A successful start sends nothing from this method.
                    sendBroadCast(db, handler, broadCastIntent);
                    //下载失败后的处理
                    return false;
                }
            }

            if (TextUtils.equals(code, "value_order_code_status_pause")) {
                // pauseTask, stopTask and removeTask return false only for a null bean, which was
                // already excluded above, so these branches fall through to true.
                if (!pauseTask(db, false)) {
                    return false;
                }
            }

            if (TextUtils.equals(code, "value_order_code_status_stop")) {
                if (!stopTask(db)) {
                    return false;
                }
            }

            if (TextUtils.equals(code, "value_order_code_status_remove")) {
                if (!removeTask(db, downList)) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 网络连接为wifi
     *
     * @param downList 下载对象列表
     * @param idpl 下载监听器
     * @param handler 消息处理器
     * @param intent 广播信息
     * @param options 下载属性
     *
     */
    public static void dealWifi(
            Map<String, DownBean> downList,
            IDataProcessListener idpl,
            Handler handler, Intent intent, DataProcessOptions options) {
        if (null == downList) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");

            return;
        }

        LogHandler.w(TAG, "wifi下，所有暂停或等待的线程开始下载");

        // Entries are not added or removed during the loop; only bean statuses change, so the
        // iterator stays valid.
        Set<Entry<String, DownBean>> entrySet = downList.entrySet();
        Iterator<Entry<String, DownBean>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Entry<String, DownBean> next = iterator.next();

            DownBean DownBean = next.getValue();

            //wifi下，所有AUTO_PAUSE和WAIT状态包括START_FAIL的线程都可以开始线程下载
            //DOWNING MANUAL_PAUSE STOP都不需要操作
            if (DownBean.getStatus() == DOWN_STATUS.AUTO_PAUSE
                    || DownBean.getStatus() == DOWN_STATUS.WAIT
                    || DownBean.getStatus() == DOWN_STATUS.START_FAIL) {
                // After a successful start two messages go out: one with BEGIN, then one from
                // sendBroadCast with no status extra, because DOWNING is not mapped there. If the
                // start fails, the status becomes START_FAIL and no message is sent.
                boolean b = startTask(DownBean, idpl, options);
                if (b) {
                    //启动下载成功后发送开始广播
                    sendBeginBroadCast(DownBean, handler, intent);

                    sendBroadCast(DownBean, handler, intent);
                }
            }
        }
    }

    /**
     * 网络连接为手机网络
     *
     * @param downList 下载对象列表
     * @param idpl 下载监听器
     * @param handler 消息处理器
     * @param intent 广播信息
     * @param options 下载属性
     *
     */
    public static void dealMobile(
            Map<String, DownBean> downList,
            IDataProcessListener idpl,
            Handler handler,
            Intent intent,
            DataProcessOptions options) {
        if (null == downList) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");

            return;
        }

        // This is logged at error level although it reports normal mobile-network handling.
        LogHandler.e(TAG, "有网络，非wifi下，允许非wifi下载的暂停或等待线程下载，不允许非wifi下载的线程停止下载");

        Set<Entry<String, DownBean>> entrySet = downList.entrySet();
        Iterator<Entry<String, DownBean>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, DownBean> next = iterator.next();

            DownBean DownBean = next.getValue();

            // The two flag checks are exclusive, so each bean gets at most one action per pass.
            // Example: a bean allowed on mobile data and in AUTO_PAUSE is started and announced
            // with BEGIN. A bean not allowed and in DOWNING becomes AUTO_PAUSE and is announced
            // with AUTO_PAUSE, and dealWifi resumes it later.
            if (DownBean.getDownInNotWifi()) {
                //允许非wifi下载的状态处理
                if (DownBean.getStatus() == DOWN_STATUS.AUTO_PAUSE
                        || DownBean.getStatus() == DOWN_STATUS.WAIT
                        || DownBean.getStatus() == DOWN_STATUS.START_FAIL) {
                    boolean b = startTask(DownBean, idpl, options);

                    if (b) {
                    	//启动下载成功后发送开始广播
                        sendBeginBroadCast(DownBean, handler, intent);

                        sendBroadCast(DownBean, handler, intent);
                    }
                }
            }

            //所有处于正在下载中的，且不允许非wifi状态下下载的线程转入暂停状态
            if (!DownBean.getDownInNotWifi()) {
                if (DownBean.getStatus() == DOWN_STATUS.DOWNING) {
                    //pause 发送暂停广播
                    pauseTask(DownBean, true);
                    sendBroadCast(DownBean, handler, intent);
                }
            }
        }
    }

    /**
     * 网络连接断开
     *
     * @param downList 下载对象列表
     * @param handler 消息处理器
     * @param intent 广播信息
     *
     */
    public static void dealNetworkUnused(Map<String, DownBean> downList, Handler handler, Intent intent) {
        if (null == downList) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");

            return;
        }
        LogHandler.e(TAG, "无网络，正在下载的线程停止！");

        Set<Entry<String, DownBean>> downEntrySet = downList.entrySet();
        Iterator<Entry<String, DownBean>> iterator = downEntrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownBean> entry = iterator.next();

            DownBean DownBean = entry.getValue();

            // Only running tasks are touched. WAIT, START_FAIL and paused beans keep their status
            // until a network handler starts them again.
            if (DownBean.getStatus() == DOWN_STATUS.DOWNING) {
                //pause 发送暂停广播
                pauseTask(DownBean, true);
                sendBroadCast(DownBean, handler, intent);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param downBean 当前下载数据
     * @param intent 广播信息
     * @param handler 消息处理器
     */
    public static void sendBroadCast(DownBean downBean, Handler handler, Intent intent) {
        // With no handler the message is dropped silently, and the bean keeps its status.
        if (null == downBean || null == handler) {
            return;
        }

        Intent broadCastIntent = CommonDownServiceHelper.getNewIntent(downBean);

        // Only three statuses add a status extra: AUTO_PAUSE and MANUAL_PAUSE keep their names,
        // and START_FAIL maps to BEGIN_FAIL. For DOWNING, WAIT or STOP the intent carries only the
        // task's url, path and wifi flag.
        if (downBean.getStatus() == DOWN_STATUS.AUTO_PAUSE) {

            broadCastIntent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.AUTO_PAUSE);
        }

        if (downBean.getStatus() == DOWN_STATUS.MANUAL_PAUSE) {
            broadCastIntent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.MANUAL_PAUSE);
        }

        if (downBean.getStatus() == DOWN_STATUS.START_FAIL) {
            broadCastIntent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN_FAIL);
        }

        // The Intent travels as msg.obj with what = 100; the handler's owner decides how it is
        // delivered. The intent argument plays no part in the message.
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = broadCastIntent;
        msg.sendToTarget();
    }

    /**
     * 发送开始下载消息
     *
     * @param downBean 当前下载数据
     * @param intent 广播信息
     * @param handler 消息处理器
     */
    public static void sendBeginBroadCast(DownBean downBean, Handler handler, Intent intent) {
        if (null == downBean || null == handler) {
            return;
        }

        Intent broadCastIntent = CommonDownServiceHelper.getNewIntent(downBean);

        // The status extra is always BEGIN, whatever the bean's current status is.
        broadCastIntent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN);

        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = broadCastIntent;
        msg.sendToTarget();
    }

    /**
     * 获取新的intent下载信息
     *
     * @param downBean 当前下载数据
     * @return 下载信息intent
     */
    public static Intent getNewIntent(DownBean downBean) {
        Intent intent = new Intent();
        // The action is the task id, so receivers can filter per task. A null bean yields an empty
        // Intent; the callers in this class check for null before calling.
        if (null != downBean) {
            intent.setAction(downBean.getTaskId());
            intent.putExtra("broadcast_string_key_remote_url", downBean.getDownUrl());
            intent.putExtra("broadcast_string_local_path", downBean.getLocalPath());
            intent.putExtra("broadcast_bool_isdownfile", downBean.getDownInNotWifi());
        }
        return intent;
    }
}
