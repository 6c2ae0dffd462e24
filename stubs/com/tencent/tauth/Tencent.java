// Stand-in for the QQ Connect SDK (Tencent tauth). There is no QQ app here: when the stand-in
// server runs (system property app.server.url), a login is authorised by its QQ sign-in route
// (GET /qq/oauth2.0/authorize, for the QQ account that the property qq.account names, or its
// first); otherwise it is refused with an error. No session stays valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String server = System.getProperty("app.server.url");
        if (server == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(server + "/qq/oauth2.0/authorize?client_id=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8")
                            + "&scope=" + scope + "&account=" + URLEncoder.encode(System.getProperty("qq.account", ""), "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    final JSONObject reply = new JSONObject(body.toString("UTF-8"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reply.optInt("ret") == 0) {
                                listener.onComplete(reply);
                            } else {
                                listener.onError(new UiError(reply.optInt("ret"), reply.optString("msg"), null));
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new UiError(-1, String.valueOf(e), null));
                        }
                    });
                }
            }
        }).start();
        return 0;
    }

    /**
     * Does nothing here, while the real SDK clears its stored session on logout.
     */
    public void logout(Context context) {
    }

    public void releaseResource() {
    }

    /**
     * Always false, ignoring the result, whereas the real SDK uses this call to pass a login
     * result from the QQ app back to its listener.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAppId() {
        return appId;
    }
}
