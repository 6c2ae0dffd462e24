package com.nd.smartcan.commons.util.looperThread.outInterface;

import android.content.Context;

import java.util.Map;

/** Stores a full buffer (to files, a database ...). */
public interface IDataSave<T> {
    void setConfigParam(Context context, int storageNumber, int storageSize, String storageDir,
                        String storageName, Map extend);

    boolean saveLog(IBuffer<T> outBuffer);

    String getName();
}
