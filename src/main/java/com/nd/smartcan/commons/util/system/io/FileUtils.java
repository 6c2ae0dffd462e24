/*
 * Null-tolerant helpers that check whether files exist and create folders and files; each String
 * overload wraps its File version. createOrExistsFile keeps an existing file, while
 * createFileByDeleteOldFile replaces it with a new empty one. Both first make the parent folders
 * through createOrExistsDir.
 */
package com.nd.smartcan.commons.util.system.io;

import java.io.File;
import java.io.IOException;

/** File existence and creation helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && isFileExists(new File(path));
    }

    public static boolean createOrExistsDir(File dir) {
        // An existing path counts only if it is a directory; otherwise mkdirs creates it along
        // with any missing parents. A null directory gives false, so the file creators below need
        // a path that has a parent part.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // If a directory already sits at the path, the result is false, not true.
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createOrExistsFile(String path) {
        return path != null && createOrExistsFile(new File(path));
    }

    public static boolean createFileByDeleteOldFile(File file) {
        if (file == null) {
            return false;
        }
        // If the old file can't be deleted, nothing is created and the result is false.
        if (file.exists() && !file.delete()) {
            return false;
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createFileByDeleteOldFile(String path) {
        return path != null && createFileByDeleteOldFile(new File(path));
    }
}
