/*
 * Holds everything a queued transfer task needs in final fields set once by the package-private
 * constructor: remote URL, local path, listener, options, direction, a ReentrantLock passed in by
 * the caller, and the task key.
 */
package com.nd.smartcan.datatransfer;

import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.concurrent.locks.ReentrantLock;

/** Everything a queued transfer task needs. */
final class DataProcessInfo {
    final String remoteUrl;
    final String localFilePath;
    final IDataProcessListener listener;
    final DataProcessOptions option;
    final boolean isDownFile;
    final ReentrantLock dataProcessUpDownLock;
    /**
     * The task id, such as one made by an IKeyGenerator from direction, URL and path.
     */
    final String dataProcessKey;

    DataProcessInfo(String remoteUrl, String localFilePath, IDataProcessListener listener, DataProcessOptions option,
                    boolean isDownFile, ReentrantLock lock, String dataProcessKey) {
        this.remoteUrl = remoteUrl;
        this.localFilePath = localFilePath;
        this.listener = listener;
        this.option = option;
        this.isDownFile = isDownFile;
        this.dataProcessUpDownLock = lock;
        this.dataProcessKey = dataProcessKey;
    }
}
