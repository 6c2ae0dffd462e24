// Stand-in for the old QQ Connect SDK (Tencent tauth): the open id of a QQ user.
package com.tencent.tauth.bean;

public class OpenId {
    private final String openId;
    private final String clientId;

    public OpenId(String openId, String clientId) {
        this.openId = openId;
        this.clientId = clientId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getClientId() {
        return clientId;
    }
}
