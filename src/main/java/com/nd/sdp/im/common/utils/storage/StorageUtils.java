package com.nd.sdp.im.common.utils.storage;

import android.os.Environment;

public class StorageUtils {
    /**
     * The external storage root when it is mounted, else null.
     */
    public static String getSdCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
