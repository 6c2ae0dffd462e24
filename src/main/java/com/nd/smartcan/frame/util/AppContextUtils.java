/*
 * Holds process-wide static values. One is the application Context captured by init, which
 * getContext returns and which getContext(Context) falls back to when it is given null. The other
 * is a stored MAF init time. Until init runs, both Context getters may return null.
 */
package com.nd.smartcan.frame.util;

import android.content.Context;

/**
 * 描述：Context使用
 */
public final class AppContextUtils {

    private static Context sAppContext;

    private AppContextUtils() {
    }

    /**
     * 在APP入口处调用
     *
     * @param context 目前传递Application Context
     */
    public static void init(Context context) {
        // Keeping the application context instead of the passed one avoids holding an Activity or
        // Service alive. The argument must not be null.
        sAppContext = context.getApplicationContext();
    }

    /**
     * 返回APP入口处设置的Context
     *
     * @return 设置的Context
     */
    public static Context getContext() {
        return sAppContext;
    }

    /**
     * 根据输入的Context返回对应值，如果输入为null则返回init的值
     *
     * @param context 参数
     * @return 返回Context
     */
    public static Context getContext(Context context) {
        if (context == null) {
            return sAppContext;
        }
        return context;
    }

    /**
     * 获取MafInitMilTime属性值
     * @return MafInitMilTime记录的MAF初始化时间
     */
    public static long getMafInitMilTime() {
        return millTime;
    }

    /**
     * 设置MafInitMilTime属性值
     * @param milTime MafInitMilTime记录的MAF初始化时间
     */
    public static void setMafInitMilTime(long milTime) {
        AppContextUtils.millTime = milTime;
    }

    private static long millTime;

}
