/*
 * Static file helpers: open a buffered output stream after making sure its parent directory
 * exists, get the SD root from Tools, and copy one file to another through FileChannels. The copy
 * logs failures and returns normally, so callers get no signal that it failed.
 */
package com.nd.smartcan.datatransfer.utils;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public final class FileUtils {

        private static final String TAG = "FileUtils";

        private FileUtils() {
        }

        /**
         * 打开一个文件
         *
         * @param f 要打开的文件
         * @param append 是否续写入
         * @param bufSize 缓冲区大小
         * @return 返回一个输出流
         * @throws FileNotFoundException 打开文件失败时抛出该异常
         */
        public static OutputStream openOutput(File f, boolean append, int bufSize) throws FileNotFoundException {

            // make sure the directory exists
            final File parentFile = f.getParentFile();
            // The result of mkdirs is ignored. The existence check that follows turns a failed
            // creation into a FileNotFoundException.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!parentFile.exists()) {
                throw new FileNotFoundException("Could not create directory " + parentFile.toString());
            }
            // With append true, writes continue after the existing bytes. With false, the file is
            // truncated first.
            return new BufferedOutputStream(new FileOutputStream(f, append), bufSize);
        }
        
        
        /**
         * 获得sd卡根目录的路径
         *
         * @return sd卡根目录
         */
        public static File getSDPath() {
            return Tools.getSDRootDir();
        }
        
        /**
         * 通道法文件拷贝
         *
         * @param src 源文件
         * @param dest 目标文件
         */
        public static void fileChannelCopy(File src, File dest) {
            // Null arguments are logged and the method returns before any file is opened, so dest
            // is not created.
            if (src == null) {
                Logger.w(TAG, "源文件不存在");
                return;
            }
            if (dest == null) {
                Logger.w(TAG, "目标文件不存在");
                return;
            }
            FileInputStream fi = null;
            FileOutputStream fo = null;
            FileChannel in = null;
            FileChannel out = null;
            try {
                fi = new FileInputStream(src);
                // Opening dest this way creates it or truncates it before any bytes are
                // transferred.
                fo = new FileOutputStream(dest);
                in = fi.getChannel();// 得到对应的文件通道
                out = fo.getChannel();// 得到对应的文件通道
                // Copies the whole source, from position 0 to its current size, in one call.
                in.transferTo(0,in.size(),out);// 连接两个通道，并且从in通道读取，然后写入out通道

                // force(true) flushes both content and metadata to the storage device before the
                // method continues.
                in.force(true); // 写数据至磁盘后再返回
                out.force(true); // 同步强制数据到磁盘
   
                fi.close();
                fo.close(); 
            } catch (IOException e) {
                Logger.w(TAG, "fileChannelCopy:" + e.getMessage());
            } finally {
                // Channels are closed here on every path. A close failure is only logged.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Logger.w(TAG, "fileChannelCopy:" + e.getMessage());
                }
            }
        } 

}
