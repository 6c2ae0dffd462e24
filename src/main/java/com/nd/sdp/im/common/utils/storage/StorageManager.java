/*
 * Resolves and creates an SDK cache folder from a storage type and up to three folder names.
 * getFolderPath picks either the app's cache directory or the SD card path as the base. For the
 * two Preference types it falls back to the other base when the first gives an empty string.
 * createFolder appends the middle and target names, returns an existing directory as is, and
 * otherwise tries mkdirs. It returns an empty string on failure, so callers must treat an empty
 * result as no folder available.
 */
package com.nd.sdp.im.common.utils.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

/**
 * 类功能描述：SDK缓存存储管理类
 */
public class StorageManager {

    /**
     * 创建sdk缓存文件夹
     * @param context Context实体
     * @param storeType 存储位置
     * @param rootFolder sdk专有的根文件夹
     * @param middleFolder sdk中可变的中间文件夹
     * @param targetFolder 最终生成的文件夹
     * @return 缓存文件夹路径
     */
    public static String getFolderPath(@NonNull Context context, @NonNull StoreType storeType,
                                                 @NonNull String rootFolder, @NonNull String middleFolder,
                                                 @NonNull String targetFolder) {
        // Wraps the loose arguments in a provider so both overloads share one code path.
        DefaultStoreInfoProvider storeInfoProvider = new DefaultStoreInfoProvider(storeType, rootFolder, middleFolder, targetFolder);
        return getFolderPath(context, storeInfoProvider);
    }

    public static String getFolderPath(@NonNull Context context, @NonNull IStoreInfoProvider storeInfoProvider) {
        String filePath = "";
        StoreType storeType = storeInfoProvider.getStoreType();
        // With PreferenceCache, the cache directory is tried first, and the SD card is tried only
        // if that gives an empty string. OnlyCache stops after the first try. A null type matches
        // no branch and returns "".
        if (storeType == StoreType.OnlyCache || storeType == StoreType.PreferenceCache) {
            filePath = createFolderInSystemCache(context, storeInfoProvider);
            if (TextUtils.isEmpty(filePath) && storeType == StoreType.PreferenceCache) {
                filePath = createFolderInSDCard(context, storeInfoProvider);
            }
        } else if (storeType == StoreType.OnlySDCard || storeType == StoreType.PreferenceSDCard) {
            filePath = createFolderInSDCard(context, storeInfoProvider);
            if (TextUtils.isEmpty(filePath) && storeType == StoreType.PreferenceSDCard) {
                filePath = createFolderInSystemCache(context, storeInfoProvider);
            }
        }
        return filePath;
    }

    private static String createFolderInSDCard(@NonNull Context context, @NonNull IStoreInfoProvider storeInfoProvider) {
        String cachePath = StorageUtils.getSdCardPath();
        if (TextUtils.isEmpty(cachePath)) {
            return "";
        }
        // The root folder is used only under the SD card base. An empty root puts the middle and
        // target folders directly under the SD card path.
        String folderPath = !TextUtils.isEmpty(storeInfoProvider.getRootFolder()) ?
                (cachePath + File.separator + storeInfoProvider.getRootFolder()) : cachePath;
        return createFolder(folderPath,
                storeInfoProvider.getMiddleFolder(), storeInfoProvider.getTargetFolder());
    }


    private static String createFolderInSystemCache(@NonNull Context context, @NonNull IStoreInfoProvider storeInfoProvider) {
        // The root folder is not used here, so cache paths are cacheDir/middle/target.
        String cachePath = context.getCacheDir().getPath();
        return createFolder(cachePath,
                storeInfoProvider.getMiddleFolder(), storeInfoProvider.getTargetFolder());
    }

    private static String createFolder(String mainFolderPath, String middleFolder, String targetFolder) {
        if (TextUtils.isEmpty(mainFolderPath)) {
            return "";
        }
        String cachePath = mainFolderPath;
        // Empty parts are skipped, so no doubled separators appear. A base with an empty middle
        // and target "img" gives base/img.
        if (!TextUtils.isEmpty(middleFolder)) {
            cachePath += (File.separator + middleFolder);
        }
        if (!TextUtils.isEmpty(targetFolder)) {
            cachePath += (File.separator + targetFolder);
        }
        File file = new File(cachePath);
        // A path that exists as a regular file falls through to mkdirs, which then fails, so an
        // empty string is returned.
        if (file.exists() && file.isDirectory()) {
            return cachePath;
        }
        if (file.mkdirs()) {
            return cachePath;
        }
        cachePath = "";
        return cachePath;
    }








}
