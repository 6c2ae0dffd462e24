/*
 * Builds diagnostic events as JSON and records them through DataCollection, also echoing them to
 * logcat. Every overload of e funnels into the map form: it prefixes a shared system-info
 * snapshot, merges the caller's entries, serializes the result, and posts it as a "middle" trace.
 * The request-error overload first collects response headers, status and body, the stack trace,
 * and the request URL and headers, with Authorization values masked.
 */
package com.nd.android.smartcan.datacollection;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

/**
 * 日志记录辅助工具类
 */
public class EventUtil {

    private static final String TAG = "EventUtil";

    public static final String TRACE_NAME = "appfactoryfile";

    /**
     * 系统环境
     */
    private static Map<String, Object> mSysInfo;

    /**
     * 获取系统信息<br/>
     * defaultLanguage -> {@link SystemInfoUtil#getDefaultLanguage()} <br/>
     * versionName -> 版本名称 <br/>
     * versionCode -> 版本号 <br/>
     * appName -> 应用名称 <br/>
     * ip -> 本机ip <br/>
     * model -> {@link SystemInfoUtil#getModel()} 设备型号<br/>
     * deviceId -> IMEI <br/>
     * network -> 网络类型 <br/>
     * isNetworkAvailable -> 网络是否可用
     *
     * @param context 环境上下文，用于获取相关信息
     * @return
     */
    public static Map<String, Object> getSysInfo(Context context) {
        // Static details are filled once, on the first call, and only if that call has a context.
        // After a first null-context call they are never filled.
        if (mSysInfo == null) {
            mSysInfo = new ConcurrentHashMap<String, Object>();
            if (context != null) {
                String s = SystemInfoUtil.getAppName(context);
                // Nulls become "" because ConcurrentHashMap rejects null values.
                mSysInfo.put("appName", s == null ? "" : s);
                s = SystemInfoUtil.getModel();
                mSysInfo.put("model", s == null ? "" : s);
                s = Tools.getPhoneIMEIorESN(context);
                mSysInfo.put("deviceId", s == null ? "" : s);
                s = SystemInfoUtil.getVersionName(context);
                mSysInfo.put("versionName", s == null ? "" : s);
                mSysInfo.put("versionCode", SystemInfoUtil.getVersionCode(context));
            }
        }
        // Language, ip and network state are refreshed on every call into the same shared map,
        // which is returned without a copy.
        String defaultLanguage = SystemInfoUtil.getDefaultLanguage();
        mSysInfo.put("defaultLanguage", defaultLanguage == null ? "" : defaultLanguage);
        String ip = Tools.getHostIp();
        mSysInfo.put("ip", ip == null ? "" : ip);
        if (context != null) {

            String s = SystemInfoUtil.getNetworkTypeName(context);
            mSysInfo.put("network", s == null ? "" : s);
            mSysInfo.put("isNetworkAvailable", Tools.isNetworkAvailable(context));
        }
        return mSysInfo;
    }


    /**
     * 序列化基于APFException的response
     *
     * @param baseExceptionApf 异常
     * @return 相关可供调试的信息
     */
    public static Map<String, Object> getResponseFormException(Exception baseExceptionApf) {
        Map<String, Object> res = new HashMap<>();
        // Null or non-ResourceException input gives an empty map; headers need a PerformException
        // cause that has a response.
        if (baseExceptionApf != null && baseExceptionApf instanceof ResourceException) {
            if (baseExceptionApf.getCause() != null && baseExceptionApf.getCause() instanceof PerformException) {
                PerformException ex = (PerformException) baseExceptionApf.getCause();
                if (ex.getResponse() != null) {
                    res.put("header", Arrays.asList(ex.getResponse().getAllHeaders()));
                }
            }
            ExtraErrorInfo errorInfo = ((ResourceException) baseExceptionApf).getExtraErrorInfo();
            if (errorInfo != null) {
                res.put("body", errorInfo.getJson());
            }
        }
        return res;
    }

    /**
     * 不带有任何异常时，记录事件
     *
     * @param context   环境上下文
     * @param traceName 跟踪名
     * @param tag       事件标签
     * @param eventMsg  事件内容
     */
    public static void e(Context context, String traceName, String tag, Map<String, Object> eventMsg) {
        // A null message drops the whole event. The other overloads always pass a non-null map.
        if (eventMsg == null) {
            return;
        }
        // 先获取系统信息
        Map<String, Object> info = new HashMap<>();
        // System
        info.put("sysInfo", getSysInfo(context));
        // 填充数据
        info.putAll(eventMsg);
        // A serialization failure yields "", and that empty string is still posted.
        String str = mapToJsonStr(info);
        // The tag is passed in the version slot, and the deprecated overload also updates the
        // stored context.
        DataCollection.methodTracing(context, traceName, tag, str);
        Log.e(tag, str);
    }

    /**
     * 请求过程中异常的保存
     *
     * @param context   环境上下文
     * @param traceName 跟踪名
     * @param tag       事件标签
     * @param eventMsg  事件内容
     * @param e         调用异常信息
     * @param requester 请求端
     */
    public static void e(Context context, String traceName, String tag, Map<String, Object> eventMsg, Exception e, ClientResource requester) {
        // 全部记录
        Map<String, Object> logInfo = new HashMap<>();

        //response
        if (e != null) {
            if (e instanceof ResourceException) {
                HttpResponse response;
				// Keys "header", "status" and "body" are each added only when their source exists,
				// but "response" is recorded even if it stays empty.
				Map<String, Object> res = new HashMap<>();
				if (e.getCause() != null && e.getCause() instanceof PerformException) {
					PerformException ex = (PerformException) e.getCause();
                    response = ex.getResponse();
                    if (response != null) {
                        res.put("header", Arrays.asList(response.getAllHeaders()));
						res.put("status", response.getStatusLine());
                    }
                }

                ExtraErrorInfo jsonExtraErrorInfo = ((ResourceException) e).getExtraErrorInfo();
                if (jsonExtraErrorInfo != null) {
                    res.put("body", jsonExtraErrorInfo.getJson());
                }
                logInfo.put("response", res);
            }
            // error
            logInfo.put("error", Log.getStackTraceString(e));
        }

        //request
        if (requester != null) {
            Map<String, Object> req = new HashMap<>();
            // request uri & headers
            req.put("url", requester.getURI());
			// Headers are copied with credentials masked before they reach the log.
			req.put("headers",maskHeaders(requester.getHeader()));
            logInfo.put("request", req);
        }

        // 合并日志
        if (eventMsg != null) {
            // Caller entries are merged last, so they override "response", "error" or "request" of
            // the same name.
            logInfo.putAll(eventMsg);
        }
        e(context, traceName, tag, logInfo);
    }

    /**
     * 记录消息内容
     *
     * @param context   环境上下文
     * @param traceName 跟踪名
     * @param tag       事件Tag
     * @param msg       消息内容
     */
    public static void e(Context context, String traceName, String tag, String msg) {

        Map<String, Object> logInfo = new HashMap<>();
        logInfo.put("msg", msg);
        // A plain message becomes the single entry "msg".
        e(context, traceName, tag, logInfo);
    }

    /**
     * Replaces the value of each Authorization header, compared case-insensitively, with "***" and
     * keeps other headers as they are. For example, [Authorization: token, Accept: json] becomes
     * [Authorization: ***, Accept: json]. Null input gives null, and the input list is not
     * changed.
     */
    private static List<Header> maskHeaders(List<Header> headers) {
        if (headers == null) {
            return null;
        }
        List<Header> masked = new ArrayList<>();
        for (Header header : headers) {
            boolean secret = "Authorization".equalsIgnoreCase(header.getName());
            masked.add(secret ? new BasicHeader(header.getName(), "***") : header);
        }
        return masked;
    }

    /**
     * Serializes with the shared Jackson mapper. On failure it logs the error and returns "".
     */
    private static String mapToJsonStr(Map<String, Object> map) {
        String res = "";
        try {
            res = Json2Std.getObectMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "APF" + e.getMessage());
        }
        return res;
    }
}
