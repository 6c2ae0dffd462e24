/*
 * Common body fields for collect uploads, serialized by Jackson under the snake_case names given,
 * with unknown properties ignored when reading. The protected constructor fills every field at
 * once from the device settings, the build, the clock, the package and the config, so each
 * subclass instance carries a snapshot taken when it was created.
 */
package com.nd.apm.collect.req;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppInfo2;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class CollectBodyReq extends MarsNetEntity {
    @JsonProperty("client_id")
    private String client_id;// - 设备的 android_id

    @JsonProperty("platform")
    private String platform;// - 操作系统名称 如ios android,

    @JsonProperty("model")
    private String model;// - 所属于设备型号 如IPhone,IPad,Mcbk等,

    @JsonProperty("brand")
    private String brand;//-设备品牌

    @JsonProperty("timestamp")
    private long timestamp;//-时间戳，毫秒, 13号 1479425960000,

    @JsonProperty("app_id")
    private String app_id;//-业务 appid

    @JsonProperty("app_name")
    private String app_name;//-应用名称，与appid可以是一对多关系

    @JsonProperty("bundle_id")
    private String bundle_id;//-app包名

    protected CollectBodyReq(Context context, PlutoApmConfig config) {
        // Starts as an empty string, so if the lookup throws, client_id is empty rather than null.
        String androidID = "";
        try {
            androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        client_id = androidID;
        platform = "android";
        model = Build.MODEL;
        brand = Build.BRAND;
        timestamp = System.currentTimeMillis();
        // The config is dereferenced here, so it must not be null.
        app_id = config.getAppID();
        try {
            // If the package cannot be found, app_name stays null while bundle_id and the other
            // fields are still set.
            app_name = AppInfo2.getAppName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bundle_id = AppInfo2.getPackageName(context);
    }
}
