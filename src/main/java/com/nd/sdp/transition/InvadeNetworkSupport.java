/*
 * Records one network request into the monitoring cache without code at the request site:
 * collectNetwork takes the request's fields, and save builds a NetworkMonitorCell from them plus
 * OS and app versions, the uid from the plugin config and the wifi state, then passes it to
 * NetMonitorCache. A call on the main thread is moved to the shared multi executor; a call from
 * any other thread saves on that thread. The deprecated getOkHttp3Interceptor returns a new
 * ApmOkHttp3Interceptor and does not use its context.
 */
package com.nd.sdp.transition;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppInfo2;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.base.BaseInsertDatabaseRunnable;
import com.nd.sdp.networkmonitor.greendao.NetMonitorCache;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;
import com.nd.sdp.networkmonitor.okhttp.ApmOkHttp3Interceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 *  描述：无埋点采集网络数据
 */
@Keep
public class InvadeNetworkSupport {

    /**
     *  使用{@link InvadeNetworkSupport#collectNetwork(Context, String, String, String, int, long, long, long, List, JsonObject)}方法代替此方法
     *
     */
    @Deprecated
    public static Interceptor getOkHttp3Interceptor(Context context) {
        return new ApmOkHttp3Interceptor();
    }

    /**
     *  在主线程调用时交给线程池保存, 否则直接在当前线程保存.
     */
    @RequiresApi(api = 3)
    public static void collectNetwork(Context context, String url, String method, String params,
                                      int response_code, long size, long timestamp, long elapsed,
                                      List<String> stack, JsonObject headers) {
        // Without a context nothing can be saved, so the request is dropped with no error.
        if (context == null) {
            return;
        }

        // The main looper's thread is the UI thread, so a database write from there is handed to a
        // background executor instead of blocking the UI.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SchedulerHolder.getMultiExecutor().execute(new BaseInsertDatabaseRunnable(context) {
                @Override
                protected void doSave() {
                    // The parameters are captured by the anonymous class, so the deferred save
                    // uses the same values the caller passed.
                    save(context, url, method, params, response_code, size, timestamp, elapsed, stack
                            , headers);
                }
            });
        } else {
            save(context, url, method, params, response_code, size, timestamp, elapsed, stack
                    , headers);
        }
    }

    private static void save(Context context, String url, String method, String params,
                     int response_code, long size, long timestamp, long elapsed,
                             List<String> stack, JsonObject headers) {

        NetworkMonitorCell cell = new NetworkMonitorCell();
        cell.setSystem_version(AppInfo2.getOsVersion());
        cell.setApp_version(AppInfo2.getVersionName(context));
        cell.setBuild_version(AppInfo2.getVersionCode(context));

        // The config may be null if the plugin is not configured yet; the uid is then left unset.
        PlutoApmConfig cfg = ApmHttpNetworkMonitorPlugin.getConfig();
        if (cfg != null) {
            cell.setUid(cfg.getUid());
        }

        // Null and empty strings are both stored as "", so these fields never hold null.
        cell.setParams(TextUtils.isEmpty(params) ? "" : params);
        cell.setMethod(TextUtils.isEmpty(method) ? "" : method);
        cell.setElapsed(elapsed);
        cell.setUrl(TextUtils.isEmpty(url) ? "" : url);
        // The host is derived only from a non-empty url, so Utils.getHost never receives null or
        // "".
        cell.setHostname(TextUtils.isEmpty(url) ? "" : Utils.getHost(url));
        // Any state other than wifi, including no connection at all, is recorded as "Mobile".
        cell.setNetwork_type(AppInfo2.isWifiConnected(context) ? "Wifi" : "Mobile");
        cell.setSize(size);
        cell.setStatus_code(response_code);
        cell.setTimestamp(timestamp);
        cell.setHeaders(headers == null ? "" : headers.toString());

        // A null or empty stack becomes a new empty list, so the cell's stack is never null.
        cell.setStack(CollectionUtils2.isEmpty(stack) ? new ArrayList<String>(0) : stack);

        NetMonitorCache.save(context, cell);
    }
}
