/*
 * Drives QQ login for a login screen by two routes and hands the resulting open ID and access
 * token to AucLoginActivity.thirdPartyLogin. login() uses the Tencent SDK's own authorization, and
 * BaseUiListener unpacks its JSON reply. As a BroadcastReceiver it also takes the result extras
 * broadcast by QQWAPLoginActivity, then resolves the open ID from the token through TencentOpenAPI
 * before logging in. The host activity must forward onActivityResult to handleActivityResult and
 * call release when done.
 */
package com.hy.up91.android.edu.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.UiError;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthHelper extends BroadcastReceiver {
    /**
     * login casts this to Activity, and the success paths act only when it is an AucLoginActivity.
     */
    Context context;
    private Tencent tencent;

    public QQAuthHelper(Context context) {
        this.context = context;
        tencent = Tencent.createInstance(AppConfig.privacyUrl, context.getApplicationContext());
    }

    public void login() {
        if (!tencent.isSessionValid()) {
            tencent.login((Activity) context, "all", new BaseUiListener() {
                @Override
                protected void onJsonResponse(JSONObject o) {
                    try {
                        // getString throws JSONException when access_token or openid is absent, so
                        // the catch skips the login call.
                        String access_token = o.getString("access_token");
                        String openID = o.getString("openid");
                        if (context instanceof AucLoginActivity) {
                            ((AucLoginActivity) context).thirdPartyLogin(openID, AppConfig.privacyUrl, "qq", access_token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // With an existing session, log out first and re-enter login, so the user goes through
            // a fresh authorization instead of reusing the old session.
            tencent.logout(context);
            login();
        }
    }


    /**
     * onComplete casts the response to JSONObject and forwards it to onJsonResponse for subclasses
     * to override; errors are ignored and a cancel shows a toast.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            onJsonResponse((JSONObject) response);
        }

        protected void onJsonResponse(JSONObject jsonObject) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
        }
    }

    public void release() {
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

    /**
     * The SDK delivers its login result to the listener only through this, so the host activity's
     * onActivityResult must call it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras put by QQWAPLoginActivity.sendResultBroadcast; any of the three may be null.
        Bundle bundle = intent.getExtras();
        String access_token = bundle.getString("access_token");
        String error = bundle.getString("error");
        String error_description = bundle.getString("error_description");
        final AucLoginActivity activity = (AucLoginActivity) context;
        // A token starts an asynchronous open ID lookup, and both outcomes post to the UI thread
        // because thirdPartyLogin and Toast touch views.
        if (access_token != null) {

            TencentOpenAPI.openid(access_token, new Callback() {

                @Override
                public void onSuccess(final Object o) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OpenId openId = (OpenId) o;
                            String openID=openId.getOpenId();
                            activity.thirdPartyLogin(openID, "YOUR_QQ_APP_ID", "qq", access_token);
                        }
                    });
                }

                @Override
                public void onFail(int code, final String message) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "OPEN_ID获取失败，导致授权失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        // This is checked separately from the token, so a broadcast carrying both runs the lookup
        // and also shows the error.
        if (error != null) {
            Toast.makeText(activity, "授权失败\n错误码: " + error + "\n错误信息: " + error_description, Toast.LENGTH_SHORT).show();
        }
    }

}
