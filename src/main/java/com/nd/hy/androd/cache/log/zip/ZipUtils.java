/*
 * Compresses a file or directory into a zip archive with zip4j, optionally encrypted with a
 * password, and returns the archive path, or null when zip4j throws a ZipException. The shorter
 * overloads fill in defaults and end in the four-argument form: no destination directory, folder
 * kept as the top entry. resolveZipPath picks the archive path first, and ensureParentDir creates
 * the target directory before any entry is written.
 */
package com.nd.hy.androd.cache.log.zip;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;

/**
 * ZIP 工具类
 * <p>功能:压缩文件</p>
 *
 */
public class ZipUtils {

    /**
     * 压缩文件
     *
     * @param srcPath
     * @return 压缩后目标路径
     */
    public static String zip(String srcPath) {
        // Passes a null password, so the archive is not encrypted and is written next to the
        // source.
        return zip(srcPath, null);
    }

    /**
     * 压缩文件
     *
     * @param srcPath
     * @param password 文件压缩密码
     * @return 压缩后目标路径
     */
    public static String zip(String srcPath, String password) {
        // A null destination makes resolveZipPath place the archive beside the source file or
        // folder.
        return zip(srcPath, null, password);
    }

    /**
     * 压缩文件
     *
     * @param srcPath
     * @param password 文件压缩密码
     * @param destDir
     * @return 压缩后目标路径
     */
    public static String zip(String srcPath, String destDir, String password) {
        // Keeping the directory structure means a folder is added as itself, so entries sit under
        // the folder's own name.
        return zip(srcPath, destDir, true, password);
    }

    /**
     * 压缩文件
     *
     * @param srcPath
     * @param keepDirStructure
     * @param password         文件压缩密码
     * @return 压缩后目标路径
     */
    public static String zip(String srcPath, String destDir, boolean keepDirStructure, String password) {
        File srcFile = new File(srcPath);
        // Resolving the path may create directories as a side effect when destDir is given.
        String zipPath = resolveZipPath(srcFile, destDir);

        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(8); // 压缩方式
        zipParameters.setCompressionLevel(5); // 压缩级别

        // Null or empty passwords leave encryption off.
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(0);
            zipParameters.setPassword(password.toCharArray());
        }

        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (srcFile.isDirectory()) {
                // 不含目录本身
                if (!keepDirStructure) {
                    // Adds only the folder's direct children, so the archive has no top-level
                    // entry for the folder itself.
                    File[] files = srcFile.listFiles();
                    ArrayList<File> fs = new ArrayList<File>();
                    Collections.addAll(fs, files);
                    zipFile.addFiles(fs, zipParameters);
                } else {
                    zipFile.addFolder(srcFile, zipParameters);
                }
            } else {
                zipFile.addFile(srcFile, zipParameters);
            }
            return zipPath;
        } catch (ZipException e) {
            ThrowableExtension.printStackTrace(e);
            // Null tells callers the archive was not built; the caller cannot distinguish a
            // partial archive from none.
            return null;
        }
    }

    private static String resolveZipPath(File srcFile, String destDir) {
        String zipPath;
        if (!TextUtils.isEmpty(destDir)) {
            ensureParentDir(destDir);
            zipPath = destDir;
            // A trailing separator marks destDir as a directory, and the archive name comes from
            // the source; for example "/logs/" with "app.log" gives "/logs/app.zip". Without it
            // destDir is used as the full archive path.
            if (zipPath.endsWith(File.separator)) {
                String zipName = srcFile.isDirectory() || srcFile.getName().lastIndexOf(".") < 0 ? srcFile.getName()
                        : srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                zipPath += zipName;
                zipPath += ".zip";
            }
        } else {
            if (srcFile.isDirectory()) {
                // For example, directory "/data/logs" becomes "/data/logs.zip" in its parent.
                zipPath = srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
            } else {
                // Text from the last dot is dropped, so "x.tar.gz" becomes "x.tar.zip"; a name
                // with no dot is kept whole.
                String zipName = srcFile.getName().lastIndexOf(".") < 0 ? srcFile.getName()
                        : srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                zipPath = srcFile.getParent() + File.separator + zipName + ".zip";
            }
        }
        return zipPath;
    }

    private static void ensureParentDir(String destDir) {
        File destDirFile;
        // With a trailing separator the whole string is the directory; otherwise everything before
        // the last separator is, so "/a/b/out.zip" creates "/a/b".
        if (destDir.endsWith(File.separator)) {
            destDirFile = new File(destDir);
        } else {
            destDirFile = new File(destDir.substring(0, destDir.lastIndexOf(File.separator)));
        }
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
    }

}
