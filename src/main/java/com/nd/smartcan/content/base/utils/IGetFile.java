package com.nd.smartcan.content.base.utils;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

/** Cuts parts of a file into temporary copies for multipart upload, and cleans them up. */
public interface IGetFile {
    boolean dealWithAfterUpLoad(File copyFile);

    File getCopyFile(Context ctx, RandomAccessFile sourceFile, long beginCopyPos, long endPos);

    boolean isShouldUpLoad(Context ctx, File copyFile);

    File getCopyFileWithName(Context ctx, String name, RandomAccessFile sourceFile, long beginCopyPos, long endPos);
}
