/*
 * Produces a per-install device identifier and an encoded form of it. resolveDeviceId tries a
 * value saved in shared preferences, then IMEI/ESN, ANDROID_ID, the MAC address and finally a
 * random UUID kept in a private file, and saves the first non-empty result back to preferences.
 * encodeDeviceId prepends one character taken from a salted MD5, followed by the letter "a".
 * getDeviceId chains both using the application context and caches the result in a static field.
 */
package com.nd.uc.authentication.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfoUtil2 {
    private static final String UC_DEVICE_ID = "UC_DEVICE_ID";
    private static final String UC_DEVICE_FILE_NAME = "UC_DEVICE_ID";

    /**
     * Encoded id set by the first getDeviceId call and reused for the rest of the process.
     */
    private static String cachedDeviceId;

    /**
     * 获取从文件中获取的 DeviceID（随机生成）
     *
     * @param context 上下文信息
     * @return ID字符串
     */
    private static synchronized String getDeviceIdFromFile(Context context) {
        // The file is in the app's internal files directory, so it survives restarts but not
        // clearing app data or uninstalling.
        File deviceFile = new File(context.getFilesDir(), UC_DEVICE_FILE_NAME);
        String strDeviceId = null;

        try {
            // The UUID is written only once, so later calls read the same value back and the
            // fallback id stays stable; any I/O error is logged and null is returned.
            if (!deviceFile.exists()) {
                writeRandomUuid(deviceFile);
            }

            strDeviceId = readFileString(deviceFile);
        } catch (Exception e) {
            Logger.w("DeviceInfoUtil", "" + e.getMessage());
        }
        return strDeviceId;
    }

    private static String readFileString(File file) throws IOException {
        RandomAccessFile raFile = new RandomAccessFile(file, "r");
        // Reads the whole file in one pass; the int cast is fine for the 36-character UUID text
        // written below.
        byte[] bytes = new byte[(int) raFile.length()];
        raFile.readFully(bytes);
        raFile.close();
        return new String(bytes);
    }

    private static void writeRandomUuid(File file) throws IOException {
        UUID uuid = UUID.randomUUID();
        String strUuid = uuid.toString();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(strUuid.getBytes());
        fos.close();
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文信息
     * @return 设备ID的字符串
     */
    public static String resolveDeviceId(Context context) {
        String deviceId = Tools.getSharedPreferencesUtil(context).getString(UC_DEVICE_ID, "");
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = Tools.getPhoneIMEIorESN(context);
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = Tools.getMac();
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = getDeviceIdFromFile(context);
            }

            // Once the id is stored here, later calls return it from preferences even if the
            // higher-priority sources would now give a different value.
            if (!StringUtils.isEmpty(deviceId)) {
                Tools.getSharedPreferencesUtil(context).putString(UC_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 获取编码格式下的DeviceID（稍微会做一下处理，不需要关心）
     *
     * @param deviceId 从{@link #resolveDeviceId}中取回的DeviceID
     * @return deviceId 编码格式下的DeviceID
     */
    public static String encodeDeviceId(String deviceId) {
        String prefix = "";
        if (!TextUtils.isEmpty(deviceId)) {
            // md5Hex returns 32 hex characters, so their Base64 form has 44 characters and the
            // length check passes unless md5Hex returned empty; the prefix is the third character.
            byte[] bytes = UCUtil2.md5Hex(deviceId).getBytes();
            String md5 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            if (!TextUtils.isEmpty(md5) && md5.length() > 2) {
                char letter = md5.charAt(2);
                prefix = String.valueOf(letter);
            }
        }
        // An empty id yields just "a"; otherwise, for example, prefix 'Q' and id "abc" give
        // "Qaabc".
        return prefix + "a" + deviceId;
    }

    /**
     * 获取带编码效果的DeviceID
     *
     * @return 带编码的DeviceId
     */
    public static String getDeviceId() {
        if (cachedDeviceId == null) {
            Context context = AppContextUtils.getContext();
            String resolvedDeviceId = resolveDeviceId(context);
            cachedDeviceId = encodeDeviceId(resolvedDeviceId);
        }
        return cachedDeviceId;
    }
}
