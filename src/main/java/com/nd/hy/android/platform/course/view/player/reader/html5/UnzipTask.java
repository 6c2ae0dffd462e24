/*
 * Unpacks a zip on its own thread into a sibling directory named by appending "-unzip" to the zip
 * path, then reports to its listener from that thread. A marker file named ok is written only
 * after every entry is extracted. When it is present, a later run skips FileCryptHelper.decodeFile
 * and extraction and reports success at once. Before extracting, deleteRecursively clears any
 * earlier output so old and new files never mix.
 */
package com.nd.hy.android.platform.course.view.player.reader.html5;

import com.nd.hy.android.platform.course.view.player.FileCryptHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipTask extends Thread {

    /**
     * 解压成功或失败时的UI回调
     */
    interface UnzipListener {
        /**
         * 解压成功时的回调
         *
         * @param zipPath   解压文件地址
         * @param outputDir 解压后的目录
         */
        void onSuccess(String zipPath, String outputDir);

        /**
         * 解压失败时的回调
         *
         * @param zipPath   解压文件地址
         */
        void onFailed(String zipPath, Exception throwable);
    }

    String zipPath;
    String outputDir;

    UnzipListener listener;


    public UnzipTask(String url, UnzipListener listener) {
        zipPath = url;
        // Example: "/data/a.zip" gives "/data/a.zip-unzip/". The trailing separator matters
        // because entry names and "ok" are appended directly.
        outputDir = zipPath + "-unzip" + File.separator;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The marker exists only after a complete unzip, so an interrupted earlier run is
            // redone from the start.
            if (!new File(outputDir + "ok").exists()) {
                FileCryptHelper.decodeFile(zipPath);
                unzip(zipPath, outputDir);
            }
            // Runs on this worker thread, not the UI thread.
            listener.onSuccess(zipPath, outputDir);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(zipPath, e);
        }
    }


    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory. Return values are ignored, so a file that cannot be deleted leaves its
     * parents in place.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (File file : files) {
                    deleteRecursively(file);
                }
                fileOrDirectory.delete();
            }
        }
    }

    public static void unzip(String zipFile, String toPath) throws IOException {
        File file = new File(zipFile);

        //删除旧的,然后新建
        File parentFile = new File(toPath);
        if (parentFile.exists()) {
            deleteRecursively(parentFile);
        }
        parentFile.mkdirs();
        // The canonical base ends with a separator, so a sibling such as "a.zip-unzip2" cannot
        // pass the prefix test below.
        String basePath = parentFile.getCanonicalPath() + File.separator;

        ZipFile zip = new ZipFile(file);
        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            InputStream in = zip.getInputStream(entry);
            // Every '*' in the entry name becomes '/', so such names produce nested directories.
            String outPath = (toPath + zipEntryName).replaceAll("\\*", "/");
            // An entry whose resolved path falls outside the output directory aborts the whole
            // unzip with an IOException. Files written so far stay, and no ok marker is created.
            if (!new File(outPath).getCanonicalPath().startsWith(basePath)) {
                in.close();
                throw new IOException("Entry is outside of the target dir: " + zipEntryName);
            }

            //判断路径是否存在,不存在则创建文件路径
            File file1 = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!file1.exists()) {
                file1.mkdirs();
            }
            //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
            if (new File(outPath).isDirectory()) {
                continue;
            }
            //输出文件路径信息
            System.out.println(outPath);

            OutputStream out = new FileOutputStream(outPath);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buf1 = new byte[1024];
            int len;
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            in.close();
            out.close();
        }
        // Written last so that its presence shows every entry was extracted.
        new File(toPath + "ok").createNewFile();
    }

}
