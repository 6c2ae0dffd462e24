/*
 * Uploads the Gensee diagnostic log on a SafeAsyncTask and reports the outcome with a toast. A
 * static uploading flag makes uploadLogs return early while a run is marked active. The flag is
 * raised inside the background call and cleared on success, exception or throwable. clearLogFiles
 * empties the three static file lists and drops them.
 */
package com.hy.up91.android.edu.support;

import android.util.Log;
import android.widget.Toast;

import com.gensee.common.ServiceType;
import com.gensee.utils.GenseeLog;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import java.io.File;
import java.util.List;

public class LogUploader {
    private static List<File> pendingLogs;
    private static List<File> uploadedLogs;
    private static List<File> failedLogs;

    static void notifyUser(String msg) {
        showToast(msg);
    }

    private static boolean uploading = false;

    public static void uploadLogs() {
        // The flag is raised only once call() starts on the background thread, not when the task
        // is created here.
        if (uploading) return;

        new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                return reportDiagnose();
            }

            @Override
            protected void onSuccess(String logInfo) throws Exception {
                handleResult(logInfo);
            }

            public String reportDiagnose() throws Exception {
                uploading = true;
                // Passes the current time formatted as "yyyy-MM-dd HH:mm:ss" together with the
                // training service type; the returned string is only logged and then dropped.
                return GenseeLog.reportDiagonse(AppContextUtils.getContext(),
                        TimeUtil.longConvertString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), ServiceType.ST_TRAINING, true);
            }

            protected void handleResult(String logInfo) throws Exception {
                // Calls super.onSuccess directly, because the overridden onSuccess delegates to
                // this method.
                super.onSuccess(logInfo);
                uploading = false;
                Log.d("LogUploadUitls", logInfo);
                notifyUser("日志文件上传成功");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Clears the flag but shows no toast of its own; only the throwable path below
                // shows the error message.
                uploading = false;
            }

            @Override
            protected void onThrowable(Throwable throwable) throws RuntimeException {
                super.onThrowable(throwable);
                uploading = false;
                notifyUser(throwable.getMessage());
            }
        }.execute();
    }


    private static void showToast(String msg) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears each list that exists before nulling the reference, so a null list is skipped.
     */
    public static void clearLogFiles() {
        if (failedLogs != null) failedLogs.clear();
        if (uploadedLogs != null) uploadedLogs.clear();
        if (pendingLogs != null) pendingLogs.clear();

        pendingLogs = null;
        uploadedLogs = null;
        failedLogs = null;
    }
}
