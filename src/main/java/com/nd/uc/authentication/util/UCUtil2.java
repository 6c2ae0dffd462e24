/*
 * Static helpers used by the authentication code. They cover a salted MD5 hex digest
 * (DeviceInfoUtil2 uses it to encode device ids), a check via /proc of whether this is the app's
 * main process, a User-Agent built from app, build, screen, network and device-id data, a random
 * alphanumeric generator, and a mapping from integer HTTP method codes to names. Two static fields
 * are shared across calls: one Random instance and a lazily filled device-name cache.
 */
package com.nd.uc.authentication.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;


/**
 * SDK内部使用的工具类
 */
public final class UCUtil2 {

    private static final Random random = new Random();

    /**
     * Set by the first getDeviceName call; after that, the context passed to later calls is
     * ignored.
     */
    private static String cachedDeviceName;

    /**
     * 进行加盐的MD5摘要，返回16进制字符串
     */
    public static String md5Hex(String keystr) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        byte[] byteskey = "fdjf,jkgfkl".getBytes();
        byte[] bstr = keystr.getBytes();
        // Buffer layout is the input bytes, then four fixed bytes, then the salt bytes. Changing
        // any part changes every digest compared elsewhere.
        byte[] temp = new byte[bstr.length + 4 + byteskey.length];
        int i = 0;
        for (int x = 0; x < bstr.length; x++) {
            temp[i++] = bstr[x];
        }
        temp[i++] = -93;
        temp[i++] = -84;
        temp[i++] = -95;
        temp[i++] = -93;

        for (byte b : byteskey) {
            temp[i++] = b;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(temp);
            byte[] md = md5.digest();

            char str[] = new char[md.length * 2];
            int k = 0;
            for (byte byte0 : md) {
                // byte0 is sign-extended to int, so the mask after the unsigned shift keeps only
                // the high nibble; for example, 0xA5 (-91) gives 'a' then '5'. The 16-byte digest
                // becomes 32 lowercase hex characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            Logger.w("UCUtil", e.getMessage());
        }
        return "".toLowerCase();

    }

    /**
     * 判断主进行和其他进行
     */
    public static boolean isMainProcess() {
        String str = UCUtil2.getProcessName();
        // An unreadable name counts as the main process; a secondary process such as
        // "<package>:remote" differs from the package name and returns false.
        if (TextUtils.isEmpty(str) || str.equals(AppContextUtils.getContext().getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName() {
        FileReader fileReader = null;
        try {
            int pid = android.os.Process.myPid();
            fileReader = new FileReader("/proc/" + pid + "/cmdline");
            // cmdline ends in NUL bytes, not a newline, and trim() strips them because they are
            // below space. An empty file makes readLine return null, and the resulting exception
            // yields null.
            return new BufferedReader(fileReader).readLine().trim();
        } catch (Exception e) {
            Logger.w("UCUtil", "getProcessName:" + e.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Logger.w("UCUtil", e.getMessage());
                }
            }
        }
        return null;
    }



    /**
     * 生成 User-Agent 字符串
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            String deviceName = Uri.encode(getAppLabel(context));
            String deviceModel = Uri.encode(Build.MODEL);
            int versionCode = Tools.getVersionCode(context);
            String versionName = Tools.getVersionName(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Output looks like "MyApp/1.2.0 12 (Pixel;Android 30;2340x1080;<network>;<encoded
            // id>;Pixel)", with height before width and label, model and device name URI-encoded.
            // Any exception leaves the empty string.
            userAgent = String.format(
                    Locale.ENGLISH,
                    "%s/%s %s (%s;Android %s;%sx%s;%s;%s;%s)",
                    deviceName,
                    versionName,
                    versionCode,
                    deviceModel,
                    Build.VERSION.SDK_INT,
                    dm.heightPixels,
                    dm.widthPixels,
                    SystemInfoUtil.getNetworkTypeName(context),
                    DeviceInfoUtil2.getDeviceId(),
                    Uri.encode(getDeviceName(context)));
        } catch (Exception ex) {
            Logger.w("UCUtil", "getUcColl:" + ex.getMessage());
        }
        return userAgent;
    }

    public static String getAppLabel(Context mContext) {
        ApplicationInfo info = mContext.getApplicationInfo();
        int res = info.labelRes;
        // labelRes is 0 when the label is not a string resource, and then an empty label is
        // returned.
        if (res == 0) {
            return "";
        }
        return mContext.getString(res);
    }

    /**
     * 得到手机名称
     */
    private static String getDeviceName(Context context) {
        if (cachedDeviceName == null) {
            cachedDeviceName = Settings.System.getString(
                    context.getContentResolver(), "device_name");
            // Falls back to Build.MODEL when the device_name setting is empty or absent.
            if (TextUtils.isEmpty(cachedDeviceName)) {
                cachedDeviceName = Build.MODEL;
            }
        }
        return cachedDeviceName;
    }

    /**
     * 生成随机串
     */
    public static String randomString(int n) {
        StringBuilder buffer = new StringBuilder();
        String charactor = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int length = charactor.length();
        // Each character is drawn from the 62 letters and digits; an n of zero or less gives an
        // empty string.
        for (int i = 0; i < n; i++) {
            int offset = random.nextInt(length);
            buffer.append(charactor.charAt(offset));
        }
        return buffer.toString();
    }

    /**
     * 获取http接口调用的方法
     */
    public static String httpMethodName(int method) {
        switch (method) {
        case -1:
            return "DEPRECATED_GET_OR_POST";
        case 0:
            return "GET";
        case 1:
            return "POST";
        case 2:
            return "PUT";
        case 3:
            return "DELETE";
        case 4:
            return "HEAD";
        case 5:
            return "OPTIONS";
        case 6:
            return "TRACE";
        case 7:
            return "PATCH";
        // Unknown codes fall back to GET rather than failing.
        default:
            return "GET";
        }
    }
}
