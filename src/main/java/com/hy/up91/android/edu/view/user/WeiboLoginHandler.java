/*
 * Receives the Sina Weibo authorization result and, when the token is valid, passes its token and
 * user ID to AucLoginActivity.thirdPartyLogin under the type sinawb. onComplete parses the bundle
 * into an Oauth2AccessToken, and notifyLogin checks its values again before that hand-off. A
 * cancel, an invalid token or a Weibo exception shows a toast instead. userInfoCallback reads
 * screen_name from a user-info JSON reply into screenName.
 */
package com.hy.up91.android.edu.view.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginHandler implements WeiboAuthListener {
    private final String tag=WeiboLoginHandler.class.getSimpleName();

    private Context context;

    private String screenName;

    Oauth2AccessToken accessToken;

    /**
     * An empty response is ignored and a JSON parse failure is printed; an empty screen_name shows
     * a toast when the context is an AucLoginActivity.
     */
    private RequestListener userInfoCallback = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    screenName = obj.optString("screen_name", "");
                    if ((Activity) context instanceof AucLoginActivity) {
                        if (screenName == null || screenName.trim().equals("")) {
                            Toast.makeText(context, "获取昵称失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    public WeiboLoginHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Bundle bundle) {
        accessToken = Oauth2AccessToken.parseAccessToken(bundle);
        // An invalid token may still come with an authorization code, which is appended to the
        // failure toast.
        if (accessToken.isSessionValid()) {
            notifyLogin(accessToken.getToken(), accessToken.getExpiresTime(), accessToken.getUid());
        } else {
            String code = bundle.getString("code");
            String message = "授权失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns silently if the token or uid is empty or the expiry is zero or negative; only an
     * AucLoginActivity context receives the call.
     */
    private void notifyLogin(String accessToken, long expiresIn, String openid) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openid) || expiresIn<=0){
            return;
        }
        if (context instanceof AucLoginActivity) {
            ((AucLoginActivity)context).thirdPartyLogin(openid, AppConfig.supportUrl, "sinawb", accessToken);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Log.d(tag, "login sina fialure WeiboException");
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
