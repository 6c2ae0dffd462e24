/*
 * Posts one chat notification whose tap sends a broadcast back into the app. The title, the icons
 * and the NotificationManager are resolved on first use and kept in static fields, so later calls
 * reuse them. Their values come from SettingsStore, with the app's own label and icon as
 * fallbacks. showMessage is a shortcut that takes the context from XPushConfig. cancelNotification
 * removes the notification and clears the remembered setting id and count. Every post uses the
 * same id, so a new message replaces the previous notification instead of adding another.
 */
package cn.xiaoneng.xpush.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.xpush.XPushConfig;
import cn.xiaoneng.xpush.manager.SettingsStore;

import java.util.Random;

/**
 * 通知界面
 */
public class NotificationHelper {
    /**
     * Null until the first notification is posted, which is why cancelNotification does nothing
     * before then.
     */
    private static NotificationManager notificationManager;
    /**
     * Fixed id, so each notify replaces the last notification and cancel targets it; a random id
     * is drawn only if this is 0.
     */
    private static int notificationId=1213;
    private static String appTitle;
    private static int largeIconId, smallIconId;

    /**
     * Last posted count and setting id, written on each post and reset by cancelNotification.
     */
    private static int msgCount;
    private static String settingId;

    /**
     * 直接发通知 ,所有参数参考发送第三方推送的广播
     * @param msgCount
     * @param message
     * @param setting
     * @param appname
     * @param userbs64
     * @param sentime 发送时间或者消息卷版本
     */
    public static void showMessage( int msgCount,final String message,final String setting,
                                   final String appname, final String userbs64,final long sentime) {
        // Requires XPushConfig.appContext to be set beforehand; nums is passed as null.
        Context context=XPushConfig.appContext;
        showNotification(context,sentime,msgCount,message,setting,appname, userbs64,null);
    }
    /**
     * 显示通知
     * @param msgCount  消息数量
     * @param message   消息内容
     * @param setting   setting聊天的唯一标识
     * @param appname   聊天窗口名字
     * @param userbs64
     * @param nums   数量
     */
    public static void showNotification(Context context,long sentime,int msgCount, final String message,final String setting,
                                        final String appname, final String userbs64,String nums) {
        // Without a setting id nothing is shown, since that id is what the tap broadcast carries
        // as extraId.
        if(setting==null) return;
        try {
            //app标题
            if(appTitle==null || appTitle.trim().length()==0) {
                appTitle = SettingsStore.getString(context, "notificationShowTitleHead", null);
                if(appTitle==null || appTitle.trim().length()==0){
                    PackageManager packageManager =null;
                    ApplicationInfo applicationInfo =null;
                    packageManager =context.getPackageManager();
                    applicationInfo = context.getApplicationInfo();
                    appTitle = packageManager.getApplicationLabel(applicationInfo).toString();
                }
            }
            //图标
            if(largeIconId ==0 || smallIconId ==0){
                largeIconId = SettingsStore.getInt(context, "notificationShowIconId", 0);
                smallIconId = SettingsStore.getInt(context, "notificationShowSmallIconId", 0);
                if( largeIconId ==0 ){
                    largeIconId =context.getApplicationInfo().icon;
                }
                if( smallIconId ==0 ){
                    smallIconId =context.getApplicationInfo().icon;
                }
            }

            // From API 26 a notification needs a channel; the channel is created once, together
            // with the cached manager.
            if (Build.VERSION.SDK_INT >= 26) {
                if(notificationManager ==null){
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel mChannel = new NotificationChannel("channel_xiaoneng", "消息推送",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                }
            } else {
                if(notificationManager ==null){
                    notificationManager =(NotificationManager) context.getSystemService(Context. NOTIFICATION_SERVICE);
                }
            }

            //点击打开应用的activity xpush支持指定类打开，支持默认打开
            String cls = SettingsStore.getString(context, "notificationClickToActivity",null );
            Intent intent = new Intent();
            intent.setAction(context.getPackageName()+".xpush.service");
            intent.setPackage(context.getPackageName());
            intent.putExtra("XPushAction", "onClickXNIM");
            // The literal string "null" is treated like no setting, so onClickClass is left out of
            // the intent.
            if(cls!=null && !"null".equals(cls)){
                intent.putExtra("onClickClass", cls);
            }
            intent.putExtra("extraId", setting);
            intent.putExtra("extraName", appname);
            intent.putExtra("extraUname", userbs64);
            intent.putExtra("extraMsg", message);
            intent.putExtra("extraNum", msgCount);
            intent.putExtra("extraNums",nums);
            intent.putExtra("extraMsgTime",sentime);
            //点击时发送广播
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists from API 23; newer platforms require an explicit mutability
            // flag.
            if (Build.VERSION.SDK_INT >= 23) {
                piFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, piFlags);

            //标题
            String   contentTitle = appTitle + SettingsStore.getString(context, "notificationShowMsg", "");
            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("channel_xiaoneng");
            }

            //显示自定义id的图片 不显示默认包名icon
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId ))
                    .setSmallIcon( smallIconId , 0)
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle( contentTitle)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .build();
            Notification notfication= builder.build();
            NotificationHelper.settingId=setting;
            NotificationHelper.msgCount=msgCount;

            //通知
            Logger2.debug("xpush  contentTitle="+contentTitle+",settingid="+setting
                    +",msgCountNumber="+ msgCount);
            if(notificationId ==0) {
                notificationId=new Random().nextInt();
            }
            notificationManager.notify( notificationId , notfication);
        } catch (Exception e) {
            // Exceptions while building or posting are printed and swallowed, so they do not reach
            // the caller.
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until a notification has been posted, because showNotification creates the
     * manager lazily.
     */
    public static void cancelNotification(){
        if( notificationManager!=null) {
            settingId = null;
            msgCount = 0;
            notificationManager.cancel(notificationId);
        }
    }

}
