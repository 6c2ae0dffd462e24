// Stand-in for the QiYu (Unicorn) customer-service SDK, which no registry serves: init keeps the
// options, openServiceActivity records the request (there is no chat screen here).
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    private static boolean init;
    private static YSFOptions options;
    private static YSFUserInfo userInfo;
    /** Each opened service session as {title, ConsultSource}. */
    public static final List<Object[]> opened = new ArrayList<>();

    public static boolean init(Context context, String appKey, YSFOptions opts, UnicornImageLoader loader) {
        init = appKey != null && appKey.length() > 0;
        options = opts;
        return init;
    }

    public static boolean isInit() {
        return init;
    }

    public static void updateOptions(YSFOptions opts) {
        options = opts;
    }

    public static YSFOptions getOptions() {
        return options;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        opened.add(new Object[]{title, source});
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }
}
