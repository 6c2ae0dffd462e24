/*
 * Builds the device identifier string this client sends as its UC device id.
 * getUniqueIdentification takes the value stored in shared preferences under UC_DEVICE_ID, or
 * computes one with Tools.calculateUniqueDeviceId when that value is empty. getUcDeviceId(String)
 * prefixes that value with one character taken from a hashed, Base64 form of it, plus "a". The
 * no-argument getUcDeviceId computes this once and caches it in a static field. A private path
 * also keeps a random UUID in a file named UC_DEVICE_ID under the app's files directory, creating
 * the file on first use and reading it back after that.
 */
package com.nd.smartcan.accountclient.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    /**
     * Cached result of getUcDeviceId(); null until the first call, then reused for the rest of the
     * process.
     */
    private static String mUcDeviceId;
    /**
     * Used both as the shared-preferences key and as the name of the installation file.
     */
    private static final String UC_DEVICE_ID = "UC_DEVICE_ID";

    /**
     * Synchronized so that the exists check and the file creation run under one class lock; any
     * exception is logged and null is returned.
     */
    private synchronized static String installationId(Context context) {
        final File installation = new File(context.getFilesDir(), UC_DEVICE_ID);
        String sInstallationId = null;
        try {
            // Only the first call writes a new UUID, so every later call reads the same value
            // back.
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            sInstallationId = readInstallationFile(installation);
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return sInstallationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Sizes the buffer to the whole file, so the returned string is the entire file content.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    public static String getUniqueIdentification(Context context) {
        // The empty default makes a missing key fall through to the computed id below.
        String uniqueIdentification = Tools.getSharedPreferencesUtil(context).getString(UC_DEVICE_ID, "");

        if (StringUtils.isEmpty(uniqueIdentification)) {
            uniqueIdentification = Tools.calculateUniqueDeviceId(context);
        }

        return uniqueIdentification;
    }


    public static String getUcDeviceId(String deviceUUID) {
        String ucDeviceId = "";
        if (!TextUtils.isEmpty(deviceUUID)) {


            // The string from UCUtil.encryptMD5WithSalt is Base64-encoded without line breaks, and
            // only its third character (index 2) is used. For input "abc" the result is that
            // character followed by "aabc".
            String result = Base64.encodeToString(UCUtil.encryptMD5WithSalt(deviceUUID).getBytes(), Base64.NO_WRAP);
            if (!TextUtils.isEmpty(result) && result.length() > 2) {
                ucDeviceId += String.valueOf(result.charAt(2));
            }
        }

        // With empty input no prefix character is added, so "" gives "a"; null gives "anull"
        // through string concatenation.
        ucDeviceId += "a" + deviceUUID;
        return ucDeviceId;
    }

    public static String getUcDeviceId() {
        // Lazy initialisation: the Context comes from AppContextUtils on first use only.
        if (mUcDeviceId == null) {
            mUcDeviceId = getUcDeviceId(getUniqueIdentification(AppContextUtils.getContext()));
        }
        return mUcDeviceId;
    }

}
