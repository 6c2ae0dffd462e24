/*
 * Chooses which LoginService implementation LoginHelper.init creates for the app.
 */
package com.nd.sdp.android.account.component;

/**
 * Description : 登录类型
 */
public enum LoginType {
    AUC, UC, COMPATE // AUC：仅auc登陆；UC：仅uc登陆；COMPATE：先uc登陆，uc密码错误时再尝试auc登陆
}
