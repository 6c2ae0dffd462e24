/*
 * Keeps temp and photo files in folders under the app's cache directory, or under the JVM temp
 * folder when no app context is set. Temp files get a random UUID-based name from
 * generateUniqueFileName. The stream and File overloads of fileInputNewGenerateFile both create
 * such a file in getTempDir, filling it by copying the stream or through fileChannelCopy. Failures
 * are reported as null or false, not as exceptions.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.content.Context;
import android.os.Environment;

import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.UUID;

/** Temp and cache files under the app's cache directory. */
public class MafFileUtilImp implements IMafFileUtil {

    private static final String TEMP_DIR = "maf_temp";
    private static final String PHOTO_DIR = "maf_photo";

    /**
     * Looked up on every call, so a context set later is picked up by the next call.
     */
    private static File cacheRoot() {
        Context context = AppContextUtils.getContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
        return context.getCacheDir();
    }

    @Override
    public File getTempDir() {
        File dir = new File(cacheRoot(), TEMP_DIR);
        // Checked on every call, so the folder is recreated if it was deleted between calls.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public File fileInputNewGenerateFile(InputStream inputStream, String prefix) {
        if (inputStream == null) {
            return null;
        }
        File file = new File(getTempDir(), generateUniqueFileName(prefix));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            // Deletes the partly written file so a failed copy leaves no truncated temp file
            // behind.
            file.delete();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The caller's input stream is closed here too, on success and on failure, so it
                // can't be read after this call.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public File fileInputNewGenerateFile(File source) {
        if (source == null || !source.exists()) {
            return null;
        }
        File dest = new File(getTempDir(), generateUniqueFileName(""));
        // An empty prefix gives a bare 32-character hex name; the result is null when the copy
        // reports failure.
        return fileChannelCopy(source, dest) ? dest : null;
    }

    @Override
    public boolean fileChannelCopy(File sourceFile, File destFile) {
        if (sourceFile == null || destFile == null || !sourceFile.exists()) {
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            // FileOutputStream truncates an existing destFile before the copy.
            out = new FileOutputStream(destFile);
            FileChannel inChannel = in.getChannel();
            // Transfers from position 0 for the source channel's size at the time of the call.
            inChannel.transferTo(0, inChannel.size(), out.getChannel());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public File generateFilePath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Only the parent folders are made; the file itself is not created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    @Override
    public String generateUniqueFileName(String prefix) {
        // A UUID without its hyphens is 32 hex characters, so prefix "bmp" gives "bmp" followed by
        // 32 characters; a null prefix is treated as empty.
        return (prefix == null ? "" : prefix) + UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String getUniqName(String featureId, String userId) {
        // The millisecond timestamp is the only varying part, so two calls with the same ids in
        // the same millisecond give the same name.
        return featureId + "_" + userId + "_" + System.currentTimeMillis();
    }

    @Override
    public String getAbulmString(Context context) {
        // Points to the public DCIM folder on external storage.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    @Override
    public String getCachePhotoPath(String filename) {
        File dir = new File(cacheRoot(), PHOTO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the maf_photo folder is created; the named file is not.
        return new File(dir, filename).getAbsolutePath();
    }
}
