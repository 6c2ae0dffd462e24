/*
 * Public entry point for reporting business errors. init stores the context, selects the PRODUCT
 * host, turns reporting on and may register an activity lifecycle tracker. report asks
 * ExceptionReporter2.recordException whether to keep an exception and, if so, hands it to
 * ExceptionReporter2.saveExceptionAsync. The configuration setters forward to ExceptionReporter2,
 * while the sEnabled flag here gates report.
 */
package com.nd.android.exception;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class ExceptionReporter {

    private static ActivityLifecycleTracker sLifecycleTracker;

    private static boolean sEnabled = false;

    /**
     * Each call resets the host to PRODUCT, so setUploadEnvironment must come after init to take
     * effect.
     */
    public static void init(final Context context, boolean checkState) {
        if(context == null){
           return;
        }
        try {

            AppContextHolder.setContext(context);
            setUploadEnvironment(UploadEnv.PRODUCT);
            setEnabled(true);
            registerLifecycleTracker(AppContextHolder.getApplication(),checkState);

        } catch (Exception e) {
            // A failure is only logged at verbose level, and the steps that already ran stay in
            // place.
            Log.v("ExceptionReporter",(e == null || e.getMessage() == null) ? "" : e.getMessage());
        }
    }

    /**
     * 开启调试模式
     */
    public static void setDebugMode(boolean enabled) {
        // Forwards to ExceptionReporter2.setEnabled, not to this class's sEnabled flag.
        ExceptionReporter2.setEnabled(enabled);
    }

    /**
     * 切换上传环境
     */
    public static void setUploadEnvironment(UploadEnv environment){
        ExceptionReporter2.setHost(environment.getHost());
    }

    /**
     * 设置上报所用的 userId
     */
    public static void setUploadHost(String userId) {
        // Stores the value through ExceptionReporter2.setUserId; no host is changed here.
        ExceptionReporter2.setUserId(userId);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void registerLifecycleTracker(Application application, boolean init) {
        if (init) {
            if (application == null) {
                return;
            }
            // The static tracker keeps registration to at most once per process, even across
            // repeated init calls.
            if (sLifecycleTracker == null) {
                sLifecycleTracker = new ActivityLifecycleTracker();
                application.registerActivityLifecycleCallbacks(sLifecycleTracker);
            }
        }
    }

    /**
     * 上报错误
     */
    public static boolean report(BusinessException exception) {
        if (!sEnabled) {
            Log.w("ExceptionReporter", "异常上报设置为不可用");
            return false;
        }
        if (exception == null) {
            Log.w("ExceptionReporter", "参数 exception 不能为空");
            return false;
        }

        boolean shouldUpload = ExceptionReporter2.recordException(exception);

        // true is returned only when ExceptionReporter2 accepted the exception and the
        // asynchronous save has been started.
        if (shouldUpload) {
            ExceptionReporter2.saveExceptionAsync(AppContextHolder.getContext(), exception);
            return true;
        }
        return false;
    }

    /**
     * 组装 BusinessException 并上报
     */
    public static void reportException(String logger,String errorCode, String message,Throwable throwable,
                                       ExcLevel level,String traceId,
                                       Map<String, Object> extras){
        if(TextUtils.isEmpty(logger)||TextUtils.isEmpty(message) ||throwable ==null){
            return ;
        }
        // String.valueOf turns a null errorCode into "null", which passes the constructor check,
        // but an empty errorCode still throws IllegalArgumentException there.
        BusinessException businessException = new BusinessException(logger, String.valueOf(errorCode), message);
        businessException.setLevel(level);
        businessException.setErrorStack(throwable);
        businessException.setExtras(extras);
        if(!TextUtils.isEmpty(traceId)){
            businessException.setTraceId(traceId);
        }
        ExceptionReporter.report(businessException);
    }

    public static void setEnabled(boolean enabled){
        ExceptionReporter.sEnabled = enabled;
    }
}
