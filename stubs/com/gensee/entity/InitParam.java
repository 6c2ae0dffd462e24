// Stand-in for the Gensee live/VOD SDK's InitParam (vendor SDK, not served by any registry): only the
// members the app calls. Holds the values of a room or recording to open.
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
    private String domain;
    private String number;
    private String loginAccount;
    private String loginPwd;
    private String vodPwd;
    private String k;
    private boolean download;
    private String nickName;
    private ServiceType serviceType;
    private long userId;
    private String joinPwd;

    public void setDomain(String domain) { this.domain = domain; }
    public String getDomain() { return domain; }
    public void setNumber(String number) { this.number = number; }
    public String getNumber() { return number; }
    public void setLoginAccount(String loginAccount) { this.loginAccount = loginAccount; }
    public void setLoginPwd(String loginPwd) { this.loginPwd = loginPwd; }
    public void setVodPwd(String vodPwd) { this.vodPwd = vodPwd; }
    public void setK(String k) { this.k = k; }
    public void setDownload(boolean download) { this.download = download; }
    public boolean isDownload() { return download; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getNickName() { return nickName; }
    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getUserId() { return userId; }
    public void setJoinPwd(String joinPwd) { this.joinPwd = joinPwd; }
}
