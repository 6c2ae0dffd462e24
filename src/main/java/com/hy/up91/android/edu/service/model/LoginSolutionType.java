package com.hy.up91.android.edu.service.model;

/**
 * How the user signed in; stored by its ordinal (AuthProvider), so the account login, the default, comes first.
 */
public enum LoginSolutionType {
    ACCOUNT,
    QQ,
    WEIBO
}
