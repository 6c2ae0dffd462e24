/*
 * Keeps one shared registry of cache-expiry tasks, keyed by the namespace and name of each task's
 * CacheProxy, and runs those tasks when asked or when notified. Registering a task may run it at
 * once, either on the calling thread or through MafThreadManager. triggerAll submits every
 * registered task to the thread manager with the same parameters. The private constructor
 * subscribes to the expiry notification on NotificationCenter. inform then runs, through
 * CacheProxyInformChecker, only the tasks whose namespace and name match the notification,
 * ignoring case. The task map is created on the first registration.
 */
package com.nd.smartcan.datalayer.cache;

import android.os.Message;

import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

public class CacheExpireChecker {


    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CacheExpireChecker mInstance;

    public static CacheExpireChecker getInstance() {
        if (mInstance == null) {
            synchronized (CacheExpireChecker.class) {
                if (mInstance == null) {
                    mInstance = new CacheExpireChecker();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keyed by "ns:name"; a later task with the same key replaces the earlier one. Null until the
     * first registration.
     */
    private Map<String, CacheExpireCheckerTask> mTasks;

    /**
     * 注册缓存过期检查任务，会在注册完后立刻执行一次（如果TriggerAtStart == true）
     * @param task 缓存过期检查任务
     */
    public void registerTask(CacheExpireCheckerTask task) {
        // By default the start-time trigger runs asynchronously.
        registerTask(task, true);
    }

    /**
     * 触发所有的缓存过期请求，从现有时间点开始
     * @param param         请求参数
     * @param forceRequest  是否强制刷新
     */
    public void triggerAll(final Map<String, Object> param, final boolean forceRequest) {
        // Nothing to run before any task has been registered.
        if (mTasks == null || mTasks.size() == 0) {
            return;
        }

        for (Map.Entry<String, CacheExpireCheckerTask> item : mTasks.entrySet()) {
            final CacheExpireCheckerTask task = item.getValue();
            // Each task gets its own submitted job, so tasks may run at the same time and this
            // method returns before they finish.
            MafThreadManager.instance().submit(new Runnable() {
                @Override
                public void run() {
                    task.trigger(param, forceRequest);
                }
            });
        }
    }

    /**
     * 注册缓存过期检查任务，会在注册完后立刻执行一次（如果TriggerAtStart == true）
     * @param task 缓存过期检查任务
     * @param isTriggerAsync 是否异步
     */
    public void registerTask(final CacheExpireCheckerTask task, boolean isTriggerAsync) {
        if (mTasks == null) {
            mTasks = new HashMap<String, CacheExpireCheckerTask>();
        }

        // For example, namespace "user" and name "list" give the key "user:list"; the key is case
        // sensitive, but inform matches ignoring case.
        String key = task.getApiNs() + ":" + task.getApiName();
        mTasks.put(key, task);

        // The task stays registered even when it is not run now.
        if (!task.isTriggerAtStart()) {
            return;
        }

        if (isTriggerAsync) {
            MafThreadManager.instance().submit(new Runnable() {
                @Override
                public void run() {
                    // 立刻会触发一次
                    task.trigger(null);
                }
            });
        }
        else {
            // Runs on the caller's thread with null params, so no post data is added and no
            // request is forced.
            task.trigger(null);
        }
    }

    /**
     * 构造函数
     */
    private CacheExpireChecker() {
        // Unwraps the notification message's object as the info map that inform expects.
        ICallbackable notify = new ICallbackable() {
            @Override
            public Object handleCallBack(Message sender, Message result) {
                @SuppressWarnings("unchecked")
                Map<String, Object> info = (Map<String, Object>) result.obj;
                inform(info);
                return null;
            }

        };

        ActionCallBack action = new ActionCallBack(notify, null);
        // The subscription exists only once getInstance has created the singleton, so earlier
        // notifications are not seen.
        NotificationCenter.instance().register(CacheProxyInformChecker.kNdNotificationCacheExpire, action);
    }

    /**
     * 缓存过期检查通知
     * @param info  信息 {"ApiNs":"namespace","ApiName":"apiname","Param":{"param1":"value1","param2":"value2"}}
     */
    public void inform(Map<String, Object> info) {
        String ns = MapHelper.getStringValueByKey(info, "ApiNs", "");
        String name = MapHelper.getStringValueByKey(info, "ApiName", "");
        // Identifies the notified API to CacheProxyInformChecker.
        Api theApi = new Api(ns, name);
        final Map<String, Object> tmp = MapHelper.getMapByKey(info, "Param");

        // A notification that arrives before any registration is ignored.
        if (mTasks == null) {
            return;
        }
        for (final CacheExpireCheckerTask task : mTasks.values()) {
            if (task.getApiNs().equalsIgnoreCase(ns) &&
                    task.getApiName().equalsIgnoreCase(name)) {
                MafThreadManager.instance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The forced trigger, using the notification's params, is handed to
                        // CacheProxyInformChecker as a block; the block's boolean result is the
                        // task's success.
                        CacheProxyInformChecker.getDaemonIntance().dealInformWithApiNs(theApi, new CacheProxy.VoidBlock() {
                            @Override
                            public boolean block() {
                                return task.trigger(tmp, true);
                            }
                        });
                    }
                });
            }
        }
    }
}
