// Stand-in for QiYu's user info (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
