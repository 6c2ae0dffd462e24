/*
 * Picks the root folder that the shared DownloadManager writes into and applies it. Both methods
 * read the per-user DownloadPosition stored in an ObjectCache under "DOWNLOAD_POSITION_CACHE_"
 * plus the user id, and use that saved path while it reports a positive total size. Otherwise they
 * fall back to a second storage path or the primary external storage. The final root is always
 * that base, a separator and a dot-prefixed Md52 hash of the package name. initDownloadDirs
 * initializes DownloadManager, so it must run before anything here calls getInstance.
 */
package com.nd.android.lesson.download;

import android.content.Context;
import android.os.Environment;

import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.util.code.Md52;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.StoreUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.io.File;
import java.util.List;

public class DownloadPaths {

    /**
     * 初始化下载目录
     */
    public static void initDownloadDirs() {
        ObjectCache<String, DownloadPosition> cache = new ObjectCache<>(AppContextHolder.getContext(),
                "DOWNLOAD_POSITION_CACHE", DownloadPosition.class);
        String packageName = AppContextHolder.getContext().getPackageName();
        DownloadPosition pos = cache.get("DOWNLOAD_POSITION_CACHE_" + AssistModule.INSTANCE.getUserState().getUserId());
        // The primary external storage becomes the default root, and the branches below can only
        // override it; if there is no usable saved path and no writable second storage, this root
        // stays.
        DownloadManager.initWithRootDirectory(AppContextHolder.getContext(), Environment.getExternalStorageDirectory().getPath() + File.separator + "." + Md52.hash(packageName));
        if (pos != null && StoreUtil.getTotalSize(pos.getPath()) > 0) {//之前设置过下载路径
            DownloadManager.getInstance().setRootDownloadDirectory(pos.getPath() + File.separator + "." + Md52.hash(packageName));
        } else {
            List<String> paths = StoreUtil.getStoragePaths(AppContextHolder.getContext());
            boolean isExtendStorage = paths.size() > 1;
            // Index 1 is treated as the second storage; with one path or none the default root is
            // kept.
            if (isExtendStorage && new File(paths.get(1)).canWrite()) {//第二个存储目录可写时使用
                DownloadManager.getInstance().setRootDownloadDirectory(paths.get(1) + File.separator + "." + Md52.hash(packageName));

            }
        }
        // Downloads run one at a time after this.
        DownloadManager.getInstance().setDebugEnabled(true);
        DownloadManager.getInstance().setMaxDownloadThreadCount(1);
    }

    /**
     * 检测下载目录是否已占用空间,如有则使用,否则使用默认目录
     */
    public static void resolveDownloadDir(final Context context, String dirKey) {

        ObjectCache<String, DownloadPosition> cache = new ObjectCache<>(AppContextHolder.getContext(),
                "DOWNLOAD_POSITION_CACHE", DownloadPosition.class);

        DownloadPosition pos = cache.get("DOWNLOAD_POSITION_CACHE_" + AssistModule.INSTANCE.getUserState().getUserId());
        String dir;
        // A saved path that contains dirKey is treated as if none were saved; a null dirKey
        // excludes nothing.
        if (pos != null && StoreUtil.getTotalSize(pos.getPath()) > 0 && (dirKey == null || !pos.getPath().contains(dirKey))) {//之前设置过下载路径
            dir = pos.getPath();
        } else {//使用新的SD卡或者内置存储目录

            List<String> paths = StoreUtil.getStoragePaths(context);
            // Unlike initDownloadDirs, the second storage here must report a positive total size
            // instead of being writable, and it too is skipped when its path contains dirKey.
            boolean isExtendStorage = paths.size() > 1 && StoreUtil.getTotalSize(paths.get(1)) > 0 && (dirKey == null || !paths.get(1).contains(dirKey));
            if (isExtendStorage) { //sd卡
                dir = paths.get(1);
            } else {//内置存储空间
                dir = Environment.getExternalStorageDirectory().getPath();
            }
        }
        DownloadManager.getInstance().setRootDownloadDirectory(dir + File.separator + "." + Md52.hash(AppContextHolder.getContext().getPackageName()));
    }


}
