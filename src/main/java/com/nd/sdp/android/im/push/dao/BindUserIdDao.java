/*
 * Targets the same admin user endpoint as the token bind DAO, built from the trimmed base URL, app
 * id and device id, and returns BindResult through SimpleDao's verbs.
 */
package com.nd.sdp.android.im.push.dao;

public class BindUserIdDao extends SimpleDao<BindResult> {
    String url;
    private String appId;
    private String deviceId;

    public BindUserIdDao(String url, String appId, String deviceId) {
        this.url = url;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    @Override
    protected String getResourceUri() {
        return String.format(url.trim() + "/v1/admin/%s/%s/user", appId, deviceId);
    }
}
