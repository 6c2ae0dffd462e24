package com.nd.sdp.im.common.utils.storage;

/**
 * Where StorageManager puts a folder: the store type and the root/middle/target folder names
 * ("" skips a level).
 */
public interface IStoreInfoProvider {
    StoreType getStoreType();

    String getRootFolder();

    String getMiddleFolder();

    String getTargetFolder();
}
