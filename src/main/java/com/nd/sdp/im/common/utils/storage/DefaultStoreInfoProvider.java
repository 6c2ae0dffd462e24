/*
 * Holds a storage type and three folder names, all set by a constructor. It hands them back
 * through the IStoreInfoProvider getters, which StorageManager reads to build a folder path.
 */
package com.nd.sdp.im.common.utils.storage;

import android.support.annotation.NonNull;

public class DefaultStoreInfoProvider implements IStoreInfoProvider {

    /**
     * These defaults are always overwritten by either constructor, so they never reach a getter.
     */
    private StoreType mStoreType = StoreType.PreferenceCache;
    private String mRootFolder = "";
    private String mMiddleFolder = "";
    private String mTargetFolder = "";

    public DefaultStoreInfoProvider(StoreType storeType, @NonNull String rootFolder,
                                    @NonNull String middleFolder, @NonNull String targetFolder) {
        this.mStoreType = storeType;
        this.mRootFolder = rootFolder;
        this.mMiddleFolder = middleFolder;
        this.mTargetFolder = targetFolder;
    }

    /**
     * This two-folder form passes an empty middle folder. StorageManager's createFolder skips
     * empty names, so the path becomes base/targetFolder.
     */
    public DefaultStoreInfoProvider(StoreType storeType, @NonNull String rootFolder,
                                    @NonNull String targetFolder) {
        this(storeType, rootFolder, "", targetFolder);
    }

    @Override
    public StoreType getStoreType() {
        return mStoreType;
    }

    @Override
    public String getRootFolder() {
        return mRootFolder;
    }

    @Override
    public String getMiddleFolder() {
        return mMiddleFolder;
    }

    @Override
    public String getTargetFolder() {
        return mTargetFolder;
    }


}
