/*
 * Opens a download stream for a plain URL without adding any authorisation. getStream fills in the
 * configured base URL, resolves the result through getLocation and fetches it with
 * getStreamFromNetwork. The fetch happens once, or by walking a failover host list from
 * CsBaseManager when the resolved host is one of those hosts. Failures and the failover outcome
 * are reported through LogUtil, and the last failure is thrown when no stream was obtained.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * URL形式下载
 */
public class FileDownLoaderByUrl extends BaseFileDownLoader {

    private static final String TAG = FileDownLoaderByUrl.class.getSimpleName();

    public static final String SUCCESS = "success";

    public static final String FAILURE = "failure";

    @Override
    public ContentLengthInputStream getStream(String downUrl, Object object, Map<String, Object> cookies) throws Exception {

        ArrayList<String> list = null;
        IOException e = null;
        ContentLengthInputStream csContentLengthInputStream = null;

        Logger.e(TAG, "downloadUrl:" + downUrl);

        e = new IOException(TAG + " Exception");
        if (!TextUtils.isEmpty(downUrl)) {
            // realUrl keeps the caller's URL unless the placeholder is substituted. downUrl itself
            // is left untouched, and the session check below reads it.
            String realUrl = downUrl;

            Object downBaseUrl = GlobalHttpConfig.getArgument("ContentDownBaseUrl");
            Logger.e(TAG, "downBaseUrl:" + downBaseUrl);

            if (downUrl.startsWith("${ContentDownBaseUrl}") && (downBaseUrl != null && !TextUtils.isEmpty(downBaseUrl.toString()))) {
                realUrl = downUrl.replace("${ContentDownBaseUrl}", downBaseUrl.toString());
            }

            Logger.e(TAG, "realUrl:" + realUrl);

            String locationUrl = null;
            String requestUrl = null;

            locationUrl = getLocation(realUrl, object, cookies);
            Logger.e(TAG, "locationUrl:" + locationUrl);

            list = new ArrayList<String>();
            String host = new URL(locationUrl).getHost();
            // The host list is chosen by whether the caller's own URL already carries a session
            // parameter, matched case-insensitively.
            boolean isSession = downUrl.toLowerCase().contains("&session=");
            List<String> listHost = CsBaseManager.getDownloadHost(isSession);
            // Hosts are tried in list order from the first. Example: hosts [a, b], resolved host
            // a, original host x; a fails with status 500 and b succeeds; list becomes [a, x, b]
            // and the summary reports success with count 3.
            if (listHost != null && !listHost.isEmpty() && listHost.contains(host)) {
                for (String replaceHost : listHost) {
                    Logger.e(TAG, "Failover host:" + replaceHost);
                    list.add(replaceHost);
                    try {
                        // replace swaps every occurrence of the host text anywhere in the URL.
                        requestUrl = locationUrl.replace(host, replaceHost);
                        Logger.e(TAG, "Failover requestUrl:" + requestUrl);
                        csContentLengthInputStream = getStreamFromNetwork(requestUrl, object, cookies);
                        break;
                    } catch (SelfIOException de) {
                        e = de;
                        Logger.e(TAG, "Failover SelfIOException:" + Log.getStackTraceString(de));
                        if (de.getResponseCode() != 404) {
                            list.add(new URL(realUrl).getHost());
                            // Non-404 failures are reported against realUrl with count 0. Plain
                            // IOExceptions are reported against the attempted URL with the number
                            // of list entries so far.
                            LogUtil.sendErrorLog(realUrl, object, cookies, null, 0, null, FAILURE, Log.getStackTraceString(de));
                        } else {
                            break;
                        }
                    } catch (IOException ee) {
                        e = ee;
                        Logger.e(TAG, "Failover IOException:" + Log.getStackTraceString(ee));
                        LogUtil.sendErrorLog(requestUrl, object, cookies, null, list.size(), null, FAILURE, Log.getStackTraceString(ee));
                    }
                }

                // Exceptions while sending the summary are swallowed, so reporting cannot change
                // the result.
                if (list != null && list.size() > 0) {
                    try {
                        if (csContentLengthInputStream != null) {
                            LogUtil.sendErrorLog(realUrl, object, cookies, null, list.size(), list, SUCCESS, "");
                        } else {
                            LogUtil.sendErrorLog(realUrl, object, cookies, null, list.size(), list, FAILURE, "");
                        }
                    } catch (Exception ex) {
                    }
                }
            } else {
                // Single attempt on the resolved URL; a failure is reported with count 1.
                try {
                    csContentLengthInputStream = getStreamFromNetwork(locationUrl, object, cookies);
                } catch (SelfIOException de) {
                    e = de;
                    Logger.e(TAG, "SelfIOException:" + Log.getStackTraceString(de));
                    LogUtil.sendErrorLog(realUrl, object, cookies, null, 1, null, FAILURE, Log.getStackTraceString(de));
                } catch (IOException ee) {
                    e = ee;
                    Logger.e(TAG, "IOException:" + Log.getStackTraceString(ee));
                    LogUtil.sendErrorLog(locationUrl, object, cookies, null, 1, null, FAILURE, Log.getStackTraceString(ee));
                }
            }
        }

        // e is the most recent caught failure, or the generic IOException when downUrl was empty
        // and nothing was requested.
        if (csContentLengthInputStream == null) {
            throw e;
        }
        return csContentLengthInputStream;
    }
}
