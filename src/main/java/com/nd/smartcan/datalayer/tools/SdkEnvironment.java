/*
 * Answers questions about the running device and app: network connectivity, keyguard lock,
 * foreground state, running services, tablet screen size and whether the map library is present.
 * Most of these go through system services reached from the application held by SdkManager.
 * Several of them log a warning and return false or null when SdkManager has no application yet.
 * Foreground detection chains helpers: isAppOnForeground rules out a locked screen, then
 * getActivePackages picks a query by API level, and the first package returned is compared with
 * this app's package name. It also formats dates, extracts file extensions and builds a UUID
 * string from device identifiers.
 */
package com.nd.smartcan.datalayer.tools;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * SDK环境相关的方法集合
 */
public class SdkEnvironment {
	
    private static final String TAG = "SdkEnvironment";

    /**
     * 检查当前网络是否可用
     *
     * @return true 可用，false 不可用
     */
    public static boolean isNetworkAvailable() {
        // Without the application there is no context to reach the connectivity service, so the
        // network is reported as unavailable.
        if(SdkManager.sharedManager().getApp() == null){
            Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) SdkManager.sharedManager().getApp().
                                           getApplicationContext()
                                           .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {
            // getActiveNetworkInfo returns null when there is no default network, which also
            // counts as unavailable.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    /**
     * 检查当前设备的屏幕是否处于锁定状态
     *
     * @return true 锁屏状态，false 未锁屏状态
     */
    public static boolean isScreenLock() {
        if(SdkManager.sharedManager().getApp() == null){
            Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) SdkManager.sharedManager().getApp().
                                           getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Reports true while the keyguard restricts input, that is while the lock screen is
        // showing.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }

    /**
     * 按照默认格式格式化时分秒，默认格式：yyyy-MM-dd HH:mm:ss
     *
     * @param pDate 时间
     * @return 输出的字符串
     */
    public static String formatDateTime(Date pDate) {
        final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
        return formatDateTime(pDate, DEFAULT_FORMAT);
    }

    /**
     * 按照指定格式格式化时分秒
     *
     * @param pDate 时间
     * @param pFormat 格式
     * @return 输出的字符串
     */
    public static String formatDateTime(Date pDate, String pFormat) {
        // A new SimpleDateFormat is built on each call, because that class is not thread-safe. It
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pFormat);
        return sdf.format(pDate);
    }

    /**
     * 获取文件扩展名
     *
     * @param pFileName 文件名
     * @return 文件后缀
     */
    public static String getFileExt(String pFileName) {
        if (TextUtils.isEmpty(pFileName)) {
            return "";
        }
        // Uses the last dot, so "archive.tar.gz" gives "gz". "name." gives an empty string, and so
        // does a name with no dot.
        int pos = pFileName.lastIndexOf(".");
        if (pos == -1) {
            return "";
        } else {
            return pFileName.substring(pos + 1);
        }
    }

    /**
     * 检查当前设备的外部存储是否存在
     *
     * @return true 存在，false 不存在
     */
    public static boolean isSdcardExist() {
        return Tools.isSDCardExist();
    }

    /**
     * 获取唯一标识字符串
     *
     * @return 唯一标识字符串
     */
    public static String getUUID() {
        // Stays empty when any step below throws, so callers get "" rather than null on failure.
        String uuid = "";
        try {
            final Context app = SdkManager.sharedManager().getApp().getApplicationContext();
            final String dev_imei = Tools.getPhoneIMEIorESN(app);
            final String dev_sim = Tools.getPhoneSimSerialNumber(app);
            // Concatenating with "" turns a null ANDROID_ID into the text "null" instead of
            // failing on hashCode. Its hash then fills the high 64 bits of the UUID, and the low
            // 64 bits combine the IMEI hash shifted up 32 bits with the SIM serial hash. A null
            // IMEI or SIM serial throws there and leaves the result empty.
            String aid = "" + Settings.Secure.getString(SdkManager.sharedManager().getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            //使用ANDROID_ID、IMEI、SIM序列号组合生成UUID
            UUID dev_uuid = new UUID(aid.hashCode(), ((long) dev_imei.hashCode() << 32) | dev_sim.hashCode());
            uuid = dev_uuid.toString();
        } catch (Exception e) {
            String errString = e.getMessage();
            Logger.w(SdkEnvironment.class, "" + errString);
        }

        // Logs the result, empty or not, straight through android.util.Log.
        Log.d("debug","uuid="+uuid);

        return uuid;
    }

    /**
     * Description:检测是否为平板设备  只在Android 3.0以上有效
     * @return 平板设备返回true  否则返回false
     */
    public static boolean isTabletDevice(){
        boolean isTablet = false;
        /*通过反射调用isLayoutSizeAtLeast判断屏幕尺寸，调用失败时视为手机*/
        if(Build.VERSION.SDK_INT >= 11) {
            Configuration configuration = SdkManager.sharedManager().getApp().getResources().getConfiguration();
            try {
                Method method = configuration.getClass().getMethod("isLayoutSizeAtLeast", int.class);
                /*  Configuration.SCREENLAYOUT_SIZE_XLARGE   = 4  */
                isTablet =  (Boolean) method.invoke(configuration, 4);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Below API 11 the check is skipped, and the device is treated as a phone.
        return isTablet;
    }

    /**
     * 获取当前默认区域的国家代码
     * @return country
     */
    public static String getLanguage(){
        Locale locale = Locale.getDefault();
        // Returns the country part of the default locale, for example "CN" for zh_CN, and an empty
        // string when the locale has no country.
        return locale.getCountry();
    }

    /**
     * 查询指定的服务是否已经被启动了
     *
     * @param pClassName 服务的类名
     * @return true 启动了，false 没有启动
     */
    public static boolean isServiceWorked(String pClassName) {
        if(SdkManager.sharedManager().getApp() == null){
            Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
            return false;
        }
        ActivityManager actManager = (ActivityManager) SdkManager.sharedManager().getApp().
                                      getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 running services are fetched, so a matching service outside that list is
        // reported as not running.
        ArrayList<ActivityManager.RunningServiceInfo> runningList = (ArrayList<ActivityManager.RunningServiceInfo>) actManager
                .getRunningServices(30);

        for (int i = 0; i < runningList.size(); i++) {
            // The comparison uses the fully qualified class name, so pClassName must include the
            // package.
            if (runningList.get(i).service.getClassName().toString().equals(pClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description：判断程序是否在前台运行
     *
     * @return true 是,false 否
     */
    public static boolean isAppOnForeground() {

        // A locked screen counts as background even when this app's activity is on top.
        if (isScreenLock()) {
            return false;
        }

        try {
            String[] pkgNames = getActivePackages();
            // Only the first element is compared. A null or empty array throws here, is caught
            // below and yields false.
            return TextUtils.equals(pkgNames[0], SdkManager.sharedManager().getApp().
                    getApplicationContext().getPackageName());
        } catch (Exception e) {
            Logger.w(TAG, "isAppOnForeground:" + e.getMessage());
        }
        return false;
    }

    private static String[] getActivePackagesKitkatWatch() {

        if(SdkManager.sharedManager().getApp() == null){
            Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
            return null;
        }
        ActivityManager mActivityManager = (ActivityManager) SdkManager.sharedManager().getApp().
                                            getApplicationContext()
                                            .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task; the package of its top activity is the one treated as
        // foreground.
        final List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        final String[] activePackages = new String[1];
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }

    private static String[] getActivePackagesLollipop() {

        if(SdkManager.sharedManager().getApp() == null){
            Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
            return null;
        }

        ActivityManager activityManager = (ActivityManager) SdkManager.sharedManager().getApp().
                                           getApplicationContext()
                                           .getSystemService(Context.ACTIVITY_SERVICE);

        // A set, because several foreground processes may list the same package; each process adds
        // its whole pkgList.
        Set<String> activePackages = new HashSet<String>();
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            // Only processes at IMPORTANCE_FOREGROUND count; visible or service importance levels
            // are left out.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }

    private static String[] getActivePackages() {
        String[] activePackages;
        // API 21 is the split point: newer levels use the importance of running processes, older
        // ones the top running task.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            activePackages = getActivePackagesLollipop();
        } else {
            activePackages = getActivePackagesKitkatWatch();
        }
        return activePackages;
    }

    /**
     * <pre>
     * 检查当前设备是否具有地图SDK
     * 有些设备是没有地图SDK的，所以需要做兼容
     * </pre>
     * @return true 有地图SDK，false 没有地图SDK
     */
    public static boolean checkHasMapLib() {
        try {
            // Loading the map activity class by name tests for the library without linking against
            // it. A ClassNotFoundException, like any other exception, means the library is absent.
            Class.forName("com.google.android.maps.MapActivity");
            return true;
        } catch (Exception e) {
            Logger.w(SdkEnvironment.class, "has no map lib");
            return false;
        }

    }
}
