/*
 * Decides from two stored values whether the client access token needs a new grant, a refresh or
 * nothing. ensureAccessToken reads create_timestamp and client_expire_in from PreferenceStore and
 * classifies them with getTokenStatus. It then starts ClientCredentialsTask or RefreshTokenTask
 * and logs each branch.
 */
package com.nd.hy.android.auth.utils;

import android.content.Context;

import com.nd.hy.android.auth.cache.PreferenceStore;
import com.nd.hy.android.auth.task.ClientCredentialsTask;
import com.nd.hy.android.auth.task.RefreshTokenTask;

import java.util.Date;

public class AccessTokenChecker {

    public static void ensureAccessToken(Context context, int clientId, String clientSecret) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        long createdTimestamp = preferenceStore.getLong("create_timestamp");
        long expireIn = preferenceStore.getLong("client_expire_in");
        AccessTokenStatusEnum statusEnum = getTokenStatus(createdTimestamp, expireIn);
        // A zero creation time counts as no stored token and takes the same path as an expired
        // one.
        if (0 == createdTimestamp || statusEnum == AccessTokenStatusEnum.INVALID_TOKEN) {
            LogViewUtils.appendLog("APP Client AccessToken is null OR invalid");
            new ClientCredentialsTask(context, clientId, clientSecret).execute();
            LogViewUtils.appendLog("APP Client AccessToken has been grant now");
        } else {
            if (statusEnum == AccessTokenStatusEnum.NEED_REFRESH_TOKEN) {
                LogViewUtils.appendLog("APP Client AccessToken is valid but unavailable");
                new RefreshTokenTask(context, clientId, clientSecret).execute();
                LogViewUtils.appendLog("APP Client AccessToken has been refresh");
            } else {
                LogViewUtils.appendLog("APP Client AccessToken is valid and available");
            }
        }
    }

    private static AccessTokenStatusEnum getTokenStatus(long createdTimestamp, long expireIn) {
        long nowTimestamp = new Date().getTime();
        // 转换成毫秒
        long totalExpire = expireIn * 1000;
        // 计算下令牌 还剩多少
        double tokenLeftPercent = (double) (createdTimestamp + totalExpire - nowTimestamp) / totalExpire;

        if (tokenLeftPercent < 0) {
            return AccessTokenStatusEnum.INVALID_TOKEN;
        }
        return tokenLeftPercent <= 0.25 ? AccessTokenStatusEnum.NEED_REFRESH_TOKEN : AccessTokenStatusEnum.NO_NEED_REFRESH_TOKEN;
    }
}
