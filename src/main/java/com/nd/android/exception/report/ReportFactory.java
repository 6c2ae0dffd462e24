/*
 * Decides whether a report should be sent now and of which kind, and hands out one shared instance
 * per kind. create returns null within five minutes of the last upload, for a missing context or
 * address, or when no network is available. Otherwise, wifi or the enabled flag yields the report
 * of all rows, and fatal records alone yield the fatal-only report.
 */
package com.nd.android.exception.report;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.exception.ExceptionDatabase;
import com.nd.android.exception.ExceptionReporter2;

/**
 * 根据当前环境，产出一个Report用于异常上报。
 */
public abstract class ReportFactory {

    /**
     * Built on first use and kept in a static field, so later context, baseUrl and callback
     * arguments are ignored once it exists.
     */
    private static AllDbReport allReport = null;

    private static FatalDbReport fatalReport = null;

    @Nullable
    public static AbsReport create(Context context, String baseUrl, AbsReport.UploadCallback callback) {
        // 5 * 60 * 1000 = 300,000 ms; if the last upload was 200,000 ms ago, create returns null.
        final long ifiveMinute = 5 * 60 * 1000;
        long nowTime = System.currentTimeMillis();
        long lastUploadTime = ExceptionReporter2.getLastUploadTime(context);
        final String TAG = "ReportFactory";

        if(nowTime - lastUploadTime < ifiveMinute){
            Log.i(TAG, "距离上次上报小于5分钟，无需上报");
            return null;
        }
        if(context == null){
            Log.w(TAG, "无法获取context");
            return null;
        }
        if(TextUtils.isEmpty(baseUrl)){
            Log.e(TAG, "异常上报地址为空，返回失败");
            return null;
        }

        if(ExceptionReporter2.isNetworkAvailable(context)){
            if(ExceptionReporter2.isWifiAvailable(context)){
                Log.d(TAG, "Must upload when current network is wifi");
                return getAllReport(context, baseUrl,callback);
            }
            if(ExceptionReporter2.getEnabled()){
                Log.d(TAG, "Must upload when user admit");
                return getAllReport(context, baseUrl,callback);
            }
            // Without wifi or the enabled flag, only fatal rows are sent.
            if(ExceptionDatabase.hasFatalRecords(context)){
                Log.d(TAG, "Must upload when there's a fatal error.");
                return getFatalReport(context, baseUrl,callback);
            }
        }

        // Also reached when a network exists but there is no wifi, no enabled flag and no fatal
        // record.
        return null;
    }

    private static AllDbReport getAllReport(Context ctx,String baseUrl,AbsReport.UploadCallback callback) {
        if(allReport == null) {
            allReport = new AllDbReport(ctx, baseUrl,callback);
        }
        return allReport;
    }

    private static FatalDbReport getFatalReport(Context ctx, String baseUrl,AbsReport.UploadCallback callback) {
        if(fatalReport == null) {
            fatalReport =  new FatalDbReport(ctx, baseUrl,callback);
        }
        return fatalReport;
    }

}
