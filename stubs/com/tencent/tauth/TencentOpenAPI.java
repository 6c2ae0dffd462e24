// Stand-in for the old QQ Connect SDK (Tencent tauth) Open API. There is no QQ server here: the
// open id lookup fails.
package com.tencent.tauth;

import com.tencent.tauth.http.Callback;

public final class TencentOpenAPI {

    private TencentOpenAPI() {
    }

    public static void openid(String accessToken, Callback callback) {
        callback.onFail(-1, "no QQ server");
    }
}
