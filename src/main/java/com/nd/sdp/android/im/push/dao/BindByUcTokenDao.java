/*
 * Posts a bind request to the admin user endpoint for one app and device, and signs it with a MAC
 * Authorization header. The resource URI built from the constructor values is used twice: as the
 * request target, and as input to the header. getMACContent parses that URI into host and path,
 * asks SecurityDelegate for the signed token fields, and constructHeadList attaches the resulting
 * string.
 */
package com.nd.sdp.android.im.push.dao;

import android.net.Uri;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.NetDao;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BindByUcTokenDao extends NetDao<BindByUcTokenResp, BindByUcTokenReq> {
    private String url;
    private String appId;
    private String deviceId;

    public BindByUcTokenDao(String url, String appId, String deviceId) {
        this.url = url;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    @Override
    protected String getResourceUri() {
        // Trims the base URL, then appends the path; with appId "a1" and deviceId "d9" the suffix
        // is /v1/admin/a1/d9/user.
        return String.format(url.trim() + "/v1/admin/%s/%s/user", appId, deviceId);
    }

    @Override
    protected BindByUcTokenResp doNet(BindByUcTokenReq reqData) throws MarsNetException {
        return post(reqData);
    }

    @Override
    public List<Header> constructHeadList() {
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader("Authorization", getMACContent()));
        return headers;
    }

    private String getMACContent() {
        // Stays null when the security layer returns empty content or the JSON lacks one of the
        // three fields, and the header is then built with that null value.
        String result = null;
        Uri uri = Uri.parse(getResourceUri());
        String content = SecurityDelegate.getInstance().calculateMACContent(1, uri.getHost(), uri.getPath(), false);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                String tokenId = object.getString("access_token");
                String mac = object.getString("mac");
                String nonce = object.getString("nonce");
                // The value opens with a space and joins id, nonce and mac as quoted pairs
                // separated by commas.
                result = " MAC id=\"" + tokenId + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
            } catch (JSONException ex) {
                Logger.w("UCManager", "getMACContent:" + ex.getMessage());
            }
        }
        return result;
    }
}
