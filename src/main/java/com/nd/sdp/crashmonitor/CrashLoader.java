/*
 * Service-loaded entry point for the crash module. onCreate stores the loader bridge in a static
 * field, which other classes read through getBridge, and installs AppCrashHandler with the
 * application context. onUpload runs a CrashUploader only when the strategy's opportunity is
 * FOREGROUND. onRecycle and onDestroy do nothing.
 */
package com.nd.sdp.crashmonitor;

import android.content.Context;

import com.nd.apm.IQCLoader;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.sdp.android.serviceloader.annotation.Service;

@Service(IQCLoader.class)
public class CrashLoader implements IQCLoader {

    private static ILoaderBridge bridge;

    private CrashUploader crashUploader;

    @Override
    public QCType getType() {
        return QCType.CRASH;
    }

    @Override
    public void onCreate(Context context, ILoaderBridge loaderBridge) {
        // The bridge is stored before the null check, so getBridge returns null until onCreate has
        // run, and also after onCreate received a null bridge.
        bridge = loaderBridge;
        if (context == null || loaderBridge == null) {
            return;
        }
        AppCrashHandler.getInstance().init(context.getApplicationContext());
    }

    @Override
    public void onUpload(Context context, Strategy strategy) {
        if (bridge == null || bridge.getPlutoApmConfig() == null || strategy == null) {
            return;
        }

        //监听到Strategy为FOREGROUND后开始执行上传流程,上传Crash堆栈,Logcat,各线程堆栈等数据 到cs后上报到apmserver
        if (strategy.getOpportunity() == Strategy.Opportunity.FOREGROUND) {
            // One uploader is kept and reused so that its check for an active upload applies
            // across calls.
            if (crashUploader == null) {
                crashUploader = new CrashUploader(bridge);
            }

            crashUploader.onUpload(context);
        }
    }

    @Override
    public void onRecycle(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    public static ILoaderBridge getBridge() {
        return bridge;
    }
}
