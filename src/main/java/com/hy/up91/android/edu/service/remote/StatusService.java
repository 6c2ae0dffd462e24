/*
 * Asks the server for the user's login state and returns the Boolean payload.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.config.AppConfig;

public class StatusService extends ApiProvider {
    /**
     * 检测用户登录状态
     */
    public static Boolean getStatus(int status) {
        // AppConfig.appName must parse as a long, or Long.valueOf throws NumberFormatException.
        return getApi().checkLoginStat(Long.valueOf(AppConfig.appName), 3, status).getData();
    }
}
