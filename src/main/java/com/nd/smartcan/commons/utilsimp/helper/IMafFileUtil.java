/*
 * Declares file operations for temp files, copies, unique names and photo paths, so that an
 * implementation such as MafFileUtilImp can be plugged in behind MafFileUtil.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/** The file helpers behind MafFileUtil. */
public interface IMafFileUtil {
    File getTempDir();

    File fileInputNewGenerateFile(InputStream inputStream, String prefix);

    File fileInputNewGenerateFile(File source);

    boolean fileChannelCopy(File sourceFile, File destFile);

    File generateFilePath(String path);

    String generateUniqueFileName(String prefix);

    String getUniqName(String featureId, String userId);

    String getAbulmString(Context context);

    String getCachePhotoPath(String filename);
}
