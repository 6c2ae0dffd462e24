/*
 * Static helpers that check whether a path exists, delete a file or folder tree recursively, and
 * pull a lowercase extension out of a path or URL.
 */
package com.nd.sdp.im.common.utils.storage;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtils {

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 是否存在
     */
    public static boolean isFileExist(String filePath) {
        // A null or blank path becomes null here, and the File overload reports null as not
        // existing.
        return isFileExist(getFileByPath(filePath));
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return 是否存在
     */
    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * 根据文件路径获取文件
     *
     * @param filePath 文件路径
     * @return 文件
     */
    public static File getFileByPath(String filePath) {
        // A path of only whitespace counts as empty and gives null.
        if (filePath == null || filePath.trim().length() == 0)
            return null;

        try {
            return new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除文件或文件夹
     *
     * @param file 文件或文件夹
     * @return 是否被删除
     * @throws Exception 文件找不到
     */
    public static boolean delete(File file) throws Exception {
        if (file == null) {
            throw new FileNotFoundException("file is null");
        }

        // A missing file counts as already deleted, so true is returned.
        if (!file.exists()) {
            return true;
        }

        // Children are deleted first because a folder must be empty before File.delete can remove
        // it. Child results are ignored, so the final delete reports failure if any child remains.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                delete(f);
            }
        }

        return file.delete();
    }

    public static String fileExtWithOutDot(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // Drops a URL query: "a/b.JPG?x=1" becomes "a/b.JPG" and ends as "jpg".
        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }

        if (path.lastIndexOf(".") == -1) {
            return "";
        }

        int index = path.lastIndexOf(".");
        if (index >= path.length()) {
            return "";
        }

        String subStrFileExt = path.substring(index + 1);
        // Cuts at a percent escape or a later slash: "a.png%20b" gives "png", and "v1.2/file"
        // gives "2".
        if (subStrFileExt.contains("%")) {
            subStrFileExt = subStrFileExt.substring(0, subStrFileExt.indexOf("%"));
        }

        if (subStrFileExt.contains("/")) {
            subStrFileExt = subStrFileExt.substring(0, subStrFileExt.indexOf("/"));
        }

        subStrFileExt = subStrFileExt.toLowerCase();

        return subStrFileExt;
    }

}
