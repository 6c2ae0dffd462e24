package com.hy.up91.android.edu.base.config;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files, copied into AppConfig by AppConfig.loadConstants. imageDir is
 * read by the course-study platform as its base address, so it follows the app's server.
 */
public final class StorageConfig {

    private StorageConfig() {
    }

    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String storageDir = rootDir;
    public static final String cacheDirName = "cache";
    public static final String tempDir = rootDir + File.separator + BuildConfig.appDirName + File.separator + "temp";
    public static final String downloadDir = rootDir + File.separator + BuildConfig.appDirName + File.separator + "download";
    public static final String imageDir = ProductConfig.serverUrl;
    public static final String sdkDir = BuildConfig.appDirName + File.separator + "sdk";
    public static final String logDir = rootDir + File.separator + BuildConfig.appDirName + File.separator + "log";
    public static final Boolean isDemoMode = false;
}
