/*
 * Runs a once-a-day background check that asks a server which cached APIs have expired, records
 * those notices in the cache database and broadcasts every stored notice. getDaemonIntance lazily
 * creates the single instance and starts a named WorkerThread whose job callback calls
 * expireInformChecker with the map carried in the response message. expireInformChecker posts the
 * last inform tick stored for the request URL, saves the new tick and adds each returned entry as
 * an inform row. It then posts a notification for each row still in the database. Listeners remove
 * a row through dealInformWithApiNs once their block reports it handled.
 */
package com.nd.smartcan.datalayer.cache;

import android.os.Message;

import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.NotificationCenter;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存通知检查类
 */
public class CacheProxyInformChecker{
    public static String kExpireInformThreadName = "vmExpireInformThread";
    public static String kNdNotificationCacheExpire = "ndNotificationCacheExpire";
    private static CacheProxyInformChecker mInstance = null;

    /**
     * Holds the client of the latest check; informRequestKey reads its URL, so the tick helpers
     * only work after expireInformChecker has assigned it.
     */
    private HttpWrapper mHttpClient;


    public static CacheProxyInformChecker getDaemonIntance() {
        if (mInstance == null) {
            mInstance = new CacheProxyInformChecker();
            mInstance.makeThread();
        }
        return mInstance;
    }

    private static CacheProxyDb getCacheDb() {
        return CacheProxyDb.instance();
    }

    @SuppressWarnings("unchecked")
    private void makeThread() {
        // 创建线程用于过期检查 START
        WorkerThread informThread = WorkerThread.workerWithName(
                kExpireInformThreadName);

        // Empty default map handed to the worker thread as its job parameter.
        Map<String, Object> param = new HashMap<String, Object>();
        ICallbackable iCallbackable = new ICallbackable() {

            @Override
            public Object handleCallBack(Message request, Message response) {
                Map<String, Object> param = (Map<String, Object>) response.obj;
                expireInformChecker(param);
                return null;
            }
        };
        ActionCallBack callBack = new ActionCallBack(iCallbackable, null);


        informThread.setDefaultParam(param);
        informThread.setJobEntry(callBack);
        informThread.setTimeInterval(24 * 3600); // 过期检测1天触发一次
        informThread.setNeedNetwork(true);
        informThread.startThread();
        // 创建线程用于过期检查 END
    }


    @SuppressWarnings("unchecked")
    public void expireInformChecker(Map<String, Object> param) {
        try {
            String url =  MapHelper.getStringValueByKey(param, "url", "");

            // The client must be set before serverInformTick below, since the tick key is derived
            // from this URL.
            mHttpClient = new HttpWrapper(url);
            mHttpClient.addPostField("_lastTick", String.valueOf(serverInformTick()));
            mHttpClient.post();

            if (!mHttpClient.isError()) {
                Map<String, Object> resultDict = mHttpClient.getRetrievedJson();
                String informTickString = MapHelper.getStringValueByKey(resultDict, "InformTick", "");
                // A missing or empty InformTick saves 0; a non-numeric one throws, which the outer
                // catch logs and which also skips the notification loop.
                long informTick = !StringUtils.isEmpty(informTickString) ? Long.valueOf(informTickString) : 0;

                this.saveServerInformTick(informTick);

                List<Object> dataList = MapHelper.getListByKey(resultDict, "Data");
                // One Api object is reused and overwritten for each entry before it is passed to
                // addInformWithApiNs.
                Api apiNs = new Api();
                for (int i = 0; i < dataList.size(); ++i) {
                    Map<String, Object> item = (Map<String, Object>) dataList.get(i);
                    String apiNs_temp = MapHelper.getStringValueByKey(item, "apiNs", "");
                    String apiName = MapHelper.getStringValueByKey(item, "apiName", "");
                    apiNs.ns = apiNs_temp;
                    apiNs.name = apiName;
                    String param_temp = MapHelper.getStringValueByKey(item, "Param", "");

                    getCacheDb().addInformWithApiNs(apiNs, param_temp);
                }

            }

            // Runs even when the request failed, so notices stored earlier are posted again on
            // every cycle until they are deleted.
            List<Map<String, Object>> informList  = getCacheDb().informList();
            for (Map<String, Object> inform: informList) {
                NotificationCenter.instance().postNotification(kNdNotificationCacheExpire, inform);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        }
    }

    /**
     * The inform row is deleted only when the block returns true, so a notice whose handling fails
     * stays and is posted again on the next check.
     */
    public void dealInformWithApiNs(Api apiNs, CacheProxy.VoidBlock block) {
        if (block.block()) {
            getCacheDb().deleteInformWithApiNs(apiNs);
        }
    }

    /**
     * Key is the MD5 of "serverInformTick:" plus the request URL, so ticks are kept per server
     * URL.
     */
    private String informRequestKey() {
        return StringUtils.getMD5(String.format("serverInformTick:%1$s",
                mHttpClient.getUrl()).getBytes());
    }

    /**
     * Stores the tick in the detail cache under Api cache/inform, where serverInformTick reads it
     * back through the same key.
     */
    public void saveServerInformTick(long tick) {
        getCacheDb().updateDetailCache(this.informRequestKey(),
                new Api("cache", "inform"), "0", "", 0L, tick);
    }

    /**
     * Returns 0 when no tick is stored, when it does not parse as a long, or on any other
     * exception, so such a request sends _lastTick 0.
     */
    public long serverInformTick() {
        try {
            String tick_str = getCacheDb().detailCacheFieldUnLock(CacheProxyDb.kNdCacheFieldTick, this.informRequestKey());
            if (tick_str != null) {
                long last_inform_tick = Long.valueOf(tick_str);
                return last_inform_tick;
            }
        } catch (Exception e) {
            // 解析失败时视为无记录
        }
        return 0;
    }
}
