/*
 * Static helpers for the account client: a salted MD5 hex digest, package and process checks, a
 * SQLite string escaper, random codes, request option maps, HTTP method names, and the uc-coll
 * header value. getUcColl gathers the app label, version, model, screen size, network type, device
 * id and a cached device name into one formatted string, and addUcColl attaches it to a
 * ClientResource using the application context. isMainProcess relies on getProcessName, which
 * reads the running process's cmdline entry under /proc. The only mutable state is the device-name
 * cache, plus a shared Random, and the private constructor keeps the class from being
 * instantiated.
 */
package com.nd.smartcan.accountclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.smartcan.accountclient.utils.DeviceInfoUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * UC工具类
 *
 */
public final class UCUtil implements Serializable {
    private static final long serialVersionUID = -3093585708847108983L;

	private static final String TAG = "UCUtil";

    /**
     * Header name under which addUcColl sends the getUcColl string.
     */
    private static final String UC_COLL = "uc-coll";

    
    private UCUtil() {};
    
    /**
     * 对字符串MD5加密(加盐）
     * @param str 需要加密的字符串
     * @return 加密后的字符串
     */
    @SuppressWarnings("boxing")
	public static String encryptMD5WithSalt(final String str) {
		// 用来将字节转换成 16 进制表示的字符
		char hexDigits[] = new char[] { '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		// str must not be null, because getBytes runs outside the try and a null throws instead of
		// reaching the empty-string fallback; bytes use the platform default charset, so non-ASCII
		// input hashes differently under another default.
		byte[] inStrBytes = str.getBytes();
		byte[] saltBytes = "fdjf,jkgfkl".getBytes();

		// Buffer layout is input bytes, then four fixed bytes, then the salt bytes; e.g. a 3-byte
		// input with an 11-byte salt gives 3 + 4 + 11 = 18 bytes.
		byte[] cstrBytes = new byte[inStrBytes.length + saltBytes.length + 4];

		int cstrBytesIndex = 0;
		for (int i = 0; i < inStrBytes.length; i++) {
			cstrBytes[cstrBytesIndex++] = inStrBytes[i];
		}
		// These four fixed bytes sit between input and salt; changing them or their order changes
		// every digest, so results no longer match digests produced earlier.
		cstrBytes[cstrBytesIndex++] = (byte) 0xA3;
		cstrBytes[cstrBytesIndex++] = (byte) 0xAC;
		cstrBytes[cstrBytesIndex++] = (byte) 0xA1;
		cstrBytes[cstrBytesIndex++] = (byte) 0xA3;

		for (Byte s : saltBytes) {
			cstrBytes[cstrBytesIndex++] = s;
		}

		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(cstrBytes);

			// MD5 yields 16 bytes, so tstr holds 32 lowercase hex characters.
			byte[] md = mdTemp.digest();
			int j = md.length;
			char tstr[] = new char[j * 2];
			int k = 0;
			// 将每个字节转换成 16 进制字符
			for (byte byte0 : md) {
				// The byte is sign-extended to int, but >>> 4 then & 0xf keeps only the high
				// nibble: 0xA3 (-93) becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA, masks to 0xA giving
				// 'a', and the low nibble gives '3', so "a3".
				tstr[k++] = hexDigits[byte0 >>> 4 & 0xf];
				tstr[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(tstr);
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
		}
		// Reached only when the digest fails; callers get an empty string rather than null.
		return "".toLowerCase();
	}

    /**
     * Returns false for a null or empty name; GET_UNINSTALLED_PACKAGES lets the lookup also find
     * packages uninstalled with their data kept, and those count as installed here.
     */
    public static boolean isApkInstalled(final Context context, final String apkPackageName) {
        if (TextUtils.isEmpty(apkPackageName))
            return false;

        try {
            context.getPackageManager().getApplicationInfo(apkPackageName,PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static String getProcessName(){
        FileReader fr = null;
        try {
            int pid = android.os.Process.myPid();
            fr = new FileReader("/proc/" + pid + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(fr);
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content and trim() strips the trailing NUL characters, since trim removes every char
            // up to U+0020.
            return reader.readLine().trim();
        } catch (Exception e) {
            // Any failure, including a null from readLine on an empty file, yields null, which
            // isMainProcess treats as the main process.
            Logger.w(TAG, "getProcessName:" + e.getMessage());
            return null;
        } finally {
            // Only fr needs closing; the BufferedReader just wraps it and owns no file handle.
            try {
                if (fr != null) {

                    fr.close();
                }
            } catch (IOException e) {
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * 当前是否处于主进程
     * @return
     */
    public static boolean isMainProcess(){
        // Matches only an exact package name, e.g. "com.x" returns true and "com.x:remote" false;
        // AppContextUtils must already hold a context when this runs.
        String processName = getProcessName();
        // 如果获取当前进程名失败，按宿主代码未分离多进程处理
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        // 此处认为{main process name}是主进程名，其他进程名为其后面跟:字符串
        return processName.equals(AppContextUtils.getContext().getPackageName());
    }

    /**
     * Sqlite的转义符
     * @param str
     * @return
     */
    public static String sqliteEscape(final String str) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(str)) {
            String ds = "";
            // '/' must be doubled first, otherwise the '/' prefixes added by the later steps would
            // be doubled too; e.g. "a_b%" becomes "a/_b/%" and "it's" becomes "it''s".
            ds = str.replace("/", "//");  //将/转换成//
            ds = ds.replace("'", "''"); //将'转换成''
            ds = ds.replace("[", "/[") ;//将[转换成/[
            ds = ds.replace("]", "/]");//将]转换成/]
            ds = ds.replace("%", "/%");//将%转换成/%
            ds = ds.replace("&", "/&");
            ds = ds.replace("_", "/_");
            ds = ds.replace("(", "/(");
            ds = ds.replace(")", "/)");
            return ds ;
        }

        return str;
    }

    /**
     * 得到uc-coll
     * @param context
     * @return
     */
    public static String getUcColl(final Context context) {
        try {
            // Label, model and device name go through Uri.encode so spaces or ';' inside them
            // cannot break the field layout; version name and network type are inserted as they
            // are.
            String applicationName = Uri.encode(UCUtil.getApplicationName(context));
            String model = Uri.encode(Build.MODEL);
            final int appVersionCode = Tools.getVersionCode(context);
            String appVersionName = Tools.getVersionName(context);
            int androidVersion = Build.VERSION.SDK_INT;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            String netWorkType = SystemInfoUtil.getNetworkTypeName(context);
            String uid = DeviceInfoUtil.getUcDeviceId();
            String deviceName = Uri.encode(getDeviceName(context));
            // Produces e.g. "MyApp/1.2.0 12 (ModelX;Android 28;1920x1080;WIFI;abc123;ModelX)",
            // with height written before width.
            String userAgent = String.format(Locale.ENGLISH,
                    "%s/%s %s (%s;Android %s;%sx%s;%s;%s;%s)",
                    applicationName, appVersionName, appVersionCode, model, androidVersion, height, width, netWorkType, uid, deviceName);
            return userAgent;
        } catch (Exception e) {
            Logger.w(TAG, "getUcColl:" + e.getMessage());
            return "";
        }


    }

    /**
     * 把uc-coll添加到clientResource
     * @param  clientResource
     */
    public static void addUcColl(final ClientResource clientResource){
        // A null resource is ignored; the value is rebuilt on every call from the application
        // context, not from a caller's context.
        if(clientResource != null){
            clientResource.addHeader(UC_COLL, UCUtil.getUcColl(AppContextUtils.getContext()));
        }
    }

    /**
     * 得到应用程序的名称
     * @param context
     * @return
     */
    public static String getApplicationName(final Context context) {
        // labelRes is 0 when no label resource is set, and then an empty string is returned.
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes == 0 ?  "" : context.getString(labelRes);
    }

    /**
     * Cache for getDeviceName; once non-null it is reused for the rest of the process, so the
     * context is read only on the first call.
     */
    private static String mDeviceName;
    private static String getDeviceName(final Context context) {
        if(mDeviceName==null){
            // Lookup order is the system "device_name" setting, then the secure "bluetooth_name"
            // setting, then Build.MODEL, each tried only when the previous one is null or empty.
            mDeviceName= Settings.System.getString(context.getContentResolver(),"device_name");
            if(TextUtils.isEmpty(mDeviceName)){
                mDeviceName=Settings.Secure.getString(context.getContentResolver(),"bluetooth_name");
            }

            if(TextUtils.isEmpty(mDeviceName)){
                mDeviceName= Build.MODEL;
            }
        }
        return mDeviceName;

    }

    /**
     * 62-character alphabet; each output character is picked uniformly from it by the shared
     * Random.
     */
    private static final String random_key = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new Random();

    /**
     * 生成指定长度的大小写字母、数字混合随机字符串
     * @param length
     * @return
     */
    public static String generateMixRandomCode(int length){
        // A length of zero or less yields an empty string; length 6 yields six characters such as
        // "a9Kx2Q".
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            codes.append(random_key.charAt(random.nextInt(random_key.length())));
        }
        return codes.toString();
    }

    /**
     * 惯用值：非认证选项
     * @return 请求选项
     */
    @NonNull
    public static Map<String, Object> getNoAuthOption(){
        //非认证
        Map<String, Object> option = new HashMap<>();
        // A fresh map is built on each call, so callers may add their own options without
        // affecting other requests.
        option.put("_maf_no_authorization", true);

        return option;
    }

    /**
     * 返回HTTP请求方式对应的的名称
     *
     * @param method HTTP请求方式
     * @return HTTP请求方式对应的的名称，默认值 GET;
     */
    public static String methodToString(final int method) {
        // Codes 0 to 7 map in order to GET through PATCH and -1 maps to DEPRECATED_GET_OR_POST;
        // any other value, e.g. 8 or -2, falls to GET.
        String methodString = "GET";
        switch (method) {
            case 0:
                methodString = "GET";
                break;

            case 1:
                methodString = "POST";
                break;

            case 2:
                methodString = "PUT";
                break;

            case 3:
                methodString = "DELETE";
                break;

            case 4:
                methodString = "HEAD";
                break;

            case 5:
                methodString = "OPTIONS";
                break;

            case 6:
                methodString = "TRACE";
                break;

            case 7:
                methodString = "PATCH";
                break;

            case -1:
                methodString = "DEPRECATED_GET_OR_POST";
                break;

            default: // 未知方法请求按GET请求处理
                methodString = "GET";
                break;
        }

        return methodString;
    }
}
