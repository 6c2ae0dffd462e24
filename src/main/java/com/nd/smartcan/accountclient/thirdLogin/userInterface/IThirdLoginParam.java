package com.nd.smartcan.accountclient.thirdLogin.userInterface;

/**
 * Settings of a third-party platform login (app key, redirect, scope, platform type).
 */
public interface IThirdLoginParam {

    String getAppKey();

    String getRedirectURL();

    String getScope();

    String getPlatformType();

    String getAppSecret();

    String getExtraInfo();

    void setAppKey(String strAppKey);

    void setRedirectURL(String strRedirectURL);

    void setScope(String strScope);

    void setThirdPlatFormType(String strPlatFormType);

    void setAppSecret(String strAppSecret);

    void setExtraInfo(String strExtraInfo);
}
