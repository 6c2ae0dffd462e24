package com.nd.apm;

import android.content.Context;

import com.nd.apm.bridge.ILoaderBridge;

/**
 * One APM monitor (crash, block, database, network) that the loader manager creates, uploads and
 * destroys.
 */
public interface IQCLoader {
    void onCreate(Context context, ILoaderBridge loaderBridge);

    void onDestroy(Context context);

    void onUpload(Context context, Strategy strategy);

    void onRecycle(Context context);

    QCType getType();
}
