package com.nd.smartcan.accountclient.thirdLogin.userInterface;

/**
 * What a third-party platform returned for its user: the open id and access token.
 */
public interface IThirdPlatformLoginInfo {

    String getUserID();

    String getAccessToken();
}
