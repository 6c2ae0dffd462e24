/*
 * Produces a persistent device ID, a password derived from it, and a tablet check; instances carry
 * label, mount point, path and sysfs path strings for a storage volume. getDeviceId reads the ID
 * from an ObjectCache, generating and storing it on first use. getDevicePassword builds on
 * getDeviceId, so both return values tied to the same cached entry.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.utils.DeviceUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class DevInfo {

    /**
     * Name of the ObjectCache store that holds the device ID; VALUE_KEY is the entry inside it.
     * Changing either loses the stored ID, and a new one is generated.
     */
    private static String KEY       = "BK_DEV_ID";

    private static String VALUE_KEY = "BK_DEV_ID_VALUE";

    private String        label;

    private String        mount_point;

    private String        path;

    private String        sysfs_path;

    public String getLabel() {

        return label;
    }

    protected void setLabel(String label) {

        this.label = label;
    }

    public String getMount_point() {

        return mount_point;
    }

    protected void setMount_point(String mount_point) {

        this.mount_point = mount_point;
    }

    public String getPath() {

        return path;
    }

    protected void setPath(String path) {

        this.path = path;
    }

    public String getSysfs_path() {

        return sysfs_path;
    }

    protected void setSysfs_path(String sysfs_path) {

        this.sysfs_path = sysfs_path;
    }

    /**
     * 获取移动终端实例id
     * 
     * @param mContext
     *            上下文
     * @return 实例id
     */
    public static String getDeviceId(Context mContext) {

        ObjectCache<String, String> bc = new ObjectCache<>(AppContextHolder.getContext(), KEY, String.class);

        // An empty value means a first run or a lost cache. The UUID from DeviceUtils then has its
        // dashes replaced with underscores and is written back, so later calls return the same
        // value.
        String imei = bc.get(VALUE_KEY, "");
        if (StringUtils.isEmpty(imei)) {
            String uuid = getUUID();
            imei = uuid.replace("-", "_");
            bc.put(VALUE_KEY, imei);
        }

        if (imei == null || TextUtils.isEmpty(imei)) {
            return "";
        }

        return imei + "91up";
    }

    /**
     * 获得当前实例的登录密码
     * 
     * @param mContext
     *            上下文
     * @return 密码
     */
    public static String getDevicePassword(Context mContext) {

        String deivceid = getDeviceId(mContext);
        int dlen = deivceid.length();

        String pw = "";
        if (dlen == 0) {
            return pw;
        }

        // 首尾各6个字符异或后的数值依次拼接
        for (int i = 0; i < 6; i++) {
            pw += (deivceid.charAt(i) ^ deivceid.charAt(dlen - 6 + i));
        }
        return pw;
    }

    /**
     * 判断设备是否为平板
     * 
     * @param context
     *            上下文
     * @return true：平板，否则为手机
     */
    public static boolean isTablet(Context context) {

        // Masks out the size bits of screenLayout, so large and xlarge screens count as tablets
        // and small and normal ones as phones.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取UUID
     */
    private static String getUUID() {
        String uuid = DeviceUtils.getDeviceId(AppContextHolder.getContext(), true);
        return uuid;
    }

}
