/*
 * Resolves external storage paths. getSdCardPath returns the primary external storage when it is
 * mounted; otherwise DevMountInfo parses vold.fstab under the system root's etc folder and the
 * second line starting with dev_mount is used. hasSdCard and getExternalCacheDirectory build on
 * that path. The cache path also needs init to have set the folder name; without it the text null
 * is appended. getDefaultDownloadDirectory works from Environment alone.
 */
package com.nd.hy.android.hermes.assist.util;

import android.os.Environment;

import com.activeandroid.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SdCardUtil {

    private static final String NONE_SD_CARD_PROMPT = "您的手机中sd卡不存在";

    private static String sCacheFolderName;

    private SdCardUtil() {
        // no instance.
    }


    public static void init(String cacheFolderName) {
        sCacheFolderName = cacheFolderName;
    }


    //是否有sd卡
    public static boolean hasSdCard() {
        if (getSdCardPath() == null) {
            Log.e(NONE_SD_CARD_PROMPT);
            return false;
        }
        return true;
    }

    private static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDefaultDownloadDirectory() {
        // Both branches give a path ending in the DIRECTORY_DOWNLOADS name: the public downloads
        // directory when storage is mounted, otherwise that name joined onto the external storage
        // directory string.
        return isSdCardReady() ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() :
                Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }


    public static String getExternalCacheDirectory() throws IllegalStateException {
        String sdCardPath = getSdCardPath();
        // When no path can be resolved, this throws IllegalStateException with the no-SD-card
        // message.
        if (sdCardPath == null) {
            throw new IllegalStateException(NONE_SD_CARD_PROMPT);
        }
        return sdCardPath + File.separator + sCacheFolderName;
    }


    /**
     * if has sub storage, the first storage path is taken as sdcard path.
     *
     * @return path of sd card
     */
    public static String getSdCardPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // Fallback when primary storage is not mounted: the second dev_mount entry is used,
            // and a null entry or an empty path gives null.
            DevInfo info = DevMountInfo.getInstance().getExternalInfo();
            if (info == null)
                return null;
            String path = info.getPath();
            if (path != null && path.length() > 0) {
                return path;
            }
        }
        return null;
    }

    private static class DevInfo {

        private String mLabel;
        private String mMountPoint;
        private String mPath;
        private String mSysFsPath;

        public String getLabel() {
            return mLabel;
        }

        public void setLabel(String mLabel) {
            this.mLabel = mLabel;
        }

        public String getMountPoint() {
            return mMountPoint;
        }

        public void setMountPoint(String mMountPoint) {
            this.mMountPoint = mMountPoint;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String mPath) {
            this.mPath = mPath;
        }

        public String getSysFsPath() {
            return mSysFsPath;
        }

        public void setSysFsPath(String mSysFsPath) {
            this.mSysFsPath = mSysFsPath;
        }
    }

    private static class DevMountInfo {

        private DevMountInfo() {
            mCache = new ArrayList<>();
        }

        /**
         * One DevInfo instance is reused and overwritten by every getInfo call, so a caller
         * holding it sees later changes.
         */
        private DevInfo mInfo;

        private static final int DEV_INTERNAL = 0, DEV_EXTERNAL = 1;

        private static DevMountInfo sDev;

        private ArrayList<String> mCache;

        public static DevMountInfo getInstance() {
            if (sDev == null)
                sDev = new DevMountInfo();
            return sDev;
        }

        /**
         * Rereads the file on every call; if the file cannot be opened, the cache stays cleared
         * and null is returned. inout indexes the matching lines: 0 for internal, 1 for external.
         */
        private DevInfo getInfo(int inout) {
            if (mInfo == null)
                mInfo = new DevInfo();
            try {
                initVoldFstabToCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inout >= mCache.size())
                return null;
            String dev = mCache.get(inout);
            // Fields are split on single spaces and read by the index constants below, so a line
            // needs at least five fields. Example: "dev_mount sdcard /mnt/sdcard auto /devices/x"
            // gives label sdcard, path /mnt/sdcard, mount point auto and sysfs path /devices/x.
            String[] unit = dev.split(" ");
            mInfo.setLabel(unit[LABEL]);
            mInfo.setMountPoint(unit[MOUNT_POINT]);
            mInfo.setPath(unit[PATH]);
            mInfo.setSysFsPath(unit[SYSFS_PATH]);
            return mInfo;
        }

        private static final File VOLD_FSTAB = new File(
                Environment.getRootDirectory().getAbsoluteFile() + File.separator
                        + "etc" + File.separator + "vold.fstab");

        private void initVoldFstabToCache() throws IOException {
            mCache.clear();
            BufferedReader br = new BufferedReader(new FileReader(VOLD_FSTAB));
            String head = HEAD;
            String temp = null;
            while ((temp = br.readLine()) != null) {
                // Keeps only lines that begin with HEAD; trimToSize then shrinks the list's
                // storage to the lines kept.
                if (temp.startsWith(head))
                    mCache.add(temp);
            }
            br.close();
            mCache.trimToSize();
        }

        public DevInfo getInternalInfo() {
            return getInfo(DEV_INTERNAL);
        }


        public DevInfo getExternalInfo() {
            return getInfo(DEV_EXTERNAL);
        }

        private static final int LABEL = 1, PATH = 2, MOUNT_POINT = 3, SYSFS_PATH = 4;

        public static final String HEAD = "dev_mount";

    }

}
