/*
 * Builds the device and app descriptions attached to error records and fills the user fields on an
 * error message. Device details are cached in the local store: the first call captures them from
 * Build and the display and saves them, and later calls return the stored row. App details are
 * read fresh from the package manager on each call.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.activeandroid.query.Select;
import com.nd.hy.android.error.log.model.AppMessage;
import com.nd.hy.android.error.log.model.DeviceMessage;
import com.nd.hy.android.error.log.model.ErrorMessage;

public class MessageBuilder {

    public DeviceMessage buildDeviceMessage(Activity activity) {
        // Because the stored row is reused, the values captured on the first call, including the
        // resolution in the orientation of that moment, are kept for later calls.
        DeviceMessage deviceMessage = new Select().from(DeviceMessage.class).executeSingle();
        if (deviceMessage == null) {
            deviceMessage = new DeviceMessage();
            deviceMessage.platform = "3002";
            deviceMessage.deviceName = Build.MODEL;
            deviceMessage.version = Build.VERSION.RELEASE;
            deviceMessage.supported = Build.CPU_ABI + "," + Build.CPU_ABI2;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Height comes first: a display 1920 pixels high and 1080 wide gives 1920x1080.
            deviceMessage.resolution = metrics.heightPixels + "x" + metrics.widthPixels;
            deviceMessage.save();
        }
        return deviceMessage;
    }

    /**
     * Returns null if the package lookup throws NameNotFoundException; clientId is stored
     * unchanged.
     */
    public AppMessage buildAppMessage(Context context, String clientId) {
        AppMessage appMessage = null;
        PackageManager pm;
        ApplicationInfo appInfo;
        PackageInfo pi;
        try {
            pm = context.getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            appMessage =new AppMessage();
            appMessage.appName = (String) pm.getApplicationLabel(appInfo);
            appMessage.version=pi.versionName;
            appMessage.versionCode=""+pi.versionCode;
            appMessage.packageName=pi.packageName;
            appMessage.clientId= clientId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appMessage;
    }

    /**
     * A null userId or username becomes an empty string, and a null errorMessage leaves nothing to
     * set.
     */
    public void setUserInfo(ErrorMessage errorMessage, String userId,String username) {
        if(errorMessage!=null){
            if (userId!=null){
                errorMessage.userId=userId;
            }else {
                errorMessage.userId="";
            }
            if (username!=null){
                errorMessage.username=username;
            }else {
                errorMessage.username="";
            }
        }
    }
}
